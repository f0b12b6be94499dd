package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.Failure;

/**
 * The backend stand-in's calls for neighbourhood posts ("posts": comments, goods and to_users
 * inside each post), the owners' addresses ("cottages") and the work orders made from posts
 * ("workorders", rows as the work-order list answers them).
 */
final class PostApi {
	private PostApi() {
	}

	static void register(StubServer s) {
		// the village's posts: latest by create_time (older than create_time when > 0), or hot
		// (heat > 0) by heat, skipping start
		s.route("GET", "/v3/shangfaling/message/list", r -> {
			long village = r.needLong("village_id"), before = r.getLong("create_time", 0);
			boolean hot = r.getLong("is_hot", 0) == 1;
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement e : s.table("posts")) {
				JsonObject p = e.getAsJsonObject();
				if (p.get("village_id").getAsLong() == village && (hot ? heat(p) > 0 : before <= 0 || p.get("create_time").getAsLong() < before)) {
					rows.add(p);
				}
			}
			rows.sort(Comparator.comparingLong((JsonObject p) -> hot ? heat(p) : p.get("create_time").getAsLong()).reversed());
			int from = hot ? (int) Math.min(r.getLong("start", 0), rows.size()) : 0;
			return page(s, rows.subList(from, (int) Math.min(rows.size(), from + r.getLong("limit", 10))));
		});
		s.route("GET", "/v3/shangfaling/message", r -> withSender(s, post(s, r.needLong("message_id"))));
		s.route("POST", "/v3/shangfaling/message/follow", r -> {
			JsonObject p = post(s, r.needLong("message_id"));
			JsonObject u = s.find("users", "userID", r.needLong("sender_id"));
			JsonObject c = new JsonObject();
			c.addProperty("anonymous", 0);
			c.addProperty("nickname", u.get("nickname").getAsString());
			c.addProperty("userPhoto", u.get("userPhoto").getAsString());
			c.addProperty("flower_num", 0);
			c.addProperty("knife_num", 0);
			c.addProperty("content", r.need("content"));
			c.addProperty("create_time", StubServer.now());
			p.getAsJsonArray("comments").add(c);
			return null;
		});
		s.route("POST", "/v3/shangfaling/message/setheatvalue", r -> {
			post(s, r.needLong("message_id")).addProperty("manual_heat", r.needLong("manual_heat"));
			return null;
		});
		// a sender's posts in a village, newest first, older than create_time when > 0
		s.route("GET", "/v3/shangfaling/message/ulist", r -> {
			long user = r.needLong("userID"), village = r.needLong("village_id"), before = r.getLong("create_time", 0);
			List<JsonObject> rows = WorkOrderApi.rows(s, "posts", p -> p.get("sender_id").getAsLong() == user
					&& p.get("village_id").getAsLong() == village && (before <= 0 || p.get("create_time").getAsLong() < before)
					&& (p.get("anonymous").getAsInt() == 0 || Long.valueOf(user).equals(r.userID)), "create_time");
			return page(s, rows.subList(0, (int) Math.min(rows.size(), r.getLong("limit", rows.size()))));
		});
		s.route("POST", "/v3/shangfaling/message/report", r -> {
			post(s, r.needLong("message_id"));
			JsonObject report = new JsonObject();
			report.addProperty("message_id", r.needLong("message_id"));
			report.addProperty("sender_id", r.needLong("sender_id"));
			report.addProperty("reason", r.needLong("reason"));
			s.table("reports").add(report);
			return null;
		});
		// the user's addresses, one entry per village, the one asked for first
		s.route("GET", "/v3/user/cottage", r -> {
			long user = r.needLong("userID"), village = r.getLong("villageId", 0);
			JsonArray list = new JsonArray();
			for (JsonElement e : s.table("cottages")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("userID").getAsLong() == user) {
					JsonObject v = s.find("villages", "villageID", c.get("villageID").getAsLong()).deepCopy();
					JsonArray cottage = new JsonArray();
					JsonObject address = new JsonObject();
					address.add("address", c.get("address"));
					cottage.add(address);
					v.add("cottage", cottage);
					list.add(v);
				}
			}
			return list;
		});
		// a work order for the staff member of starID, made from a post (message_id)
		s.route("POST", "/v3/housekeep/workorder", r -> {
			JsonObject staff = s.find("users", "starID", r.getLong("starID", -1));
			JsonObject o = new JsonObject();
			o.addProperty("repairID", s.nextId("workorders", "repairID"));
			if (staff != null) {
				o.add("userID", staff.get("userID"));
			}
			o.addProperty("ownerID", r.needLong("userID"));
			int category = (int) r.needLong("categoryID");
			o.addProperty("categoryID", category);
			o.addProperty("cateName", new String[] {"", "报修", "投诉", "咨询"}[category]);
			o.addProperty("description", r.need("description"));
			o.addProperty("contactPhone", r.need("contactPhone"));
			o.addProperty("address", r.get("address"));
			o.addProperty("handleTime", r.get("handleTime"));
			o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			o.addProperty("status", 1);
			o.addProperty("villageID", r.needLong("villageID"));
			// assigned to a staff member: waiting for them to take it; else waiting to be grabbed
			o.addProperty("type", staff != null ? 1 : 0);
			String imgs = r.get("imgUrls");
			o.addProperty("thumbPic", imgs == null || imgs.isEmpty() ? "" : imgs.split(",")[0]);
			o.addProperty("imgUrls", imgs);
			o.addProperty("message_id", r.getLong("message_id", 0));
			o.addProperty("agent_uid", r.user());
			if (r.get("message_id") != null) {
				JsonObject p = post(s, r.needLong("message_id"));
				p.addProperty("is_workorder", 1);
				p.add("repairID", o.get("repairID"));
			}
			s.table("workorders").add(o);
			return null;
		});
	}

	static long heat(JsonObject p) {
		return p.get("auto_heat").getAsLong() + p.get("manual_heat").getAsLong();
	}

	static JsonObject post(StubServer s, long id) throws Failure {
		JsonObject p = s.find("posts", "id", id);
		if (p == null) {
			throw new Failure(30001, "动态不存在");
		}
		return p;
	}

	/** The post as the app reads it, with its sender's names and photo; no comment list while it has none. */
	static JsonObject withSender(StubServer s, JsonObject post) {
		JsonObject o = post.deepCopy();
		if (o.getAsJsonArray("comments").size() == 0) {
			o.remove("comments");
		}
		JsonObject u = s.find("users", "userID", post.get("sender_id").getAsLong());
		o.add("nickname", u.get("nickname"));
		o.add("truename", u.get("truename"));
		o.add("username", u.get("userMobile"));
		o.add("userPhoto", u.get("userPhoto"));
		return o;
	}

	static JsonObject page(StubServer s, List<JsonObject> rows) {
		JsonArray list = new JsonArray();
		for (JsonObject p : rows) {
			list.add(withSender(s, p));
		}
		JsonObject o = new JsonObject();
		o.add("rows", list);
		return o;
	}
}
