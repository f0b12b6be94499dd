package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import stubserver.StubServer.Failure;

/** The backend stand-in's calls for the Me tab, wallet and rewards. */
final class MeApi {
	private MeApi() {
	}

	static void register(StubServer s) {
		// a staff member with star level, flowers, orders done and evaluation count
		s.route("GET", "/v3/employee", r -> {
			JsonObject user = s.find("users", "userID", r.needLong("userID"));
			if (user == null) {
				throw new Failure(20001, "用户不存在");
			}
			JsonObject o = Api.publicUser(s, user);
			long id = user.get("userID").getAsLong(), star = user.has("starID") ? user.get("starID").getAsLong() : 0;
			o.addProperty("starLevel", WorkOrderApi.average(s, star));
			o.add("flower_num", wallet(s, id).get("flower_num"));
			o.add("knife_num", wallet(s, id).get("knife_num"));
			o.addProperty("orderNum", WorkOrderApi.ordersDone(s, id));
			o.addProperty("evaluteNum", WorkOrderApi.rows(s, "evaluations", e -> e.get("starID").getAsLong() == star,
					"create_time").size());
			return o;
		});
		s.route("GET", "/v3/user/wallet", r -> wallet(s, r.needLong("userID")));
		// the session user's rewards (type 1, flowers) or penalties (type 2, hammers), newest first,
		// those before create_time when it is not 0
		s.route("GET", "/v3/user/reward", r -> {
			long user = r.user(), before = r.getLong("create_time", 0);
			String count = r.needLong("type") == 1 ? "flower_num" : "knife_num";
			List<JsonObject> list = WorkOrderApi.rows(s, "rewards", o -> o.get("to_id").getAsLong() == user
					&& o.get(count).getAsLong() > 0 && (before == 0 || o.get("create_time").getAsLong() < before), "create_time");
			JsonObject page = WorkOrderApi.page(list, 0, (int) r.getLong("limit", 15));
			for (com.google.gson.JsonElement e : page.getAsJsonArray("rows")) {
				JsonObject row = e.getAsJsonObject(), sender = s.find("users", "userID", row.get("sender_id").getAsLong());
				JsonArray senders = new JsonArray();
				if (sender != null) {
					senders.add(Api.publicUser(s, sender));
				}
				row.add("sender", senders);
			}
			return page;
		});
	}

	/** A user's flowers and hammers, 0 when the user has no wallet. */
	static JsonObject wallet(StubServer s, long userID) {
		JsonObject w = s.find("wallets", "userID", userID);
		if (w == null) {
			w = new JsonObject();
			w.addProperty("userID", userID);
			w.addProperty("flower_num", 0);
			w.addProperty("knife_num", 0);
		}
		return w;
	}
}
