package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The backend stand-in's calls for work orders, ticker, evaluations. */
final class WorkOrderApi {
	private WorkOrderApi() {
	}

	static void register(StubServer s) {
		// the staff activity of the ticker, newest first; start_time/end_time (s) ask for what came after
		s.route("GET", "/v3/employee/signin/evaluateList", r -> {
			long from = r.getLong("start_time", -1), to = r.getLong("end_time", Long.MAX_VALUE);
			List<JsonObject> list = rows(s, "staff_activity", o -> o.get("create_time").getAsLong() > from
					&& o.get("create_time").getAsLong() <= to, "create_time");
			return toArray(list);
		});
		// a staff member's work orders of one type (0 waiting, 1 re-dispatch, 2 in progress, 3 done), newest first
		s.route("GET", "/v3/employee/repair/lists", r -> {
			long user = r.needLong("userID"), type = r.needLong("type");
			List<JsonObject> list = rows(s, "workorders", o -> o.get("userID").getAsLong() == user
					&& o.get("type").getAsLong() == type, "repairID");
			return page(list, (int) r.getLong("start", 0), (int) r.getLong("limit", 10));
		});
		// orders done, wealth rank by flowers, flowers and hammers
		s.route("GET", "/v3/employee/repair/summary", r -> {
			long user = r.needLong("userID");
			JsonObject wallet = MeApi.wallet(s, user), o = new JsonObject();
			o.addProperty("order_num", ordersDone(s, user));
			int rank = 1;
			for (JsonElement e : s.table("wallets")) {
				if (e.getAsJsonObject().get("flower_num").getAsLong() > wallet.get("flower_num").getAsLong()) {
					rank++;
				}
			}
			o.addProperty("rank", rank);
			o.add("flower_num", wallet.get("flower_num"));
			o.add("knife_num", wallet.get("knife_num"));
			return o;
		});
		// a star's score, rank among the staff, share of staff it beats, and its evaluations, newest first
		s.route("GET", "/v3/employee/signin/evaluate", r -> {
			long star = r.needLong("starID");
			List<JsonObject> list = rows(s, "evaluations", o -> o.get("starID").getAsLong() == star, "create_time");
			double mine = average(s, star);
			int above = 0, below = 0, others = 0;
			for (JsonElement e : s.table("users")) {
				JsonObject u = e.getAsJsonObject();
				if (u.has("starID") && u.get("starID").getAsLong() != star) {
					double other = average(s, u.get("starID").getAsLong());
					others++;
					above += other > mine ? 1 : 0;
					below += other < mine ? 1 : 0;
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("starlevel", mine);
			o.addProperty("ranking", above + 1);
			o.addProperty("ratio", String.valueOf(others == 0 ? 0 : below * 100 / others));
			o.addProperty("evaluate_num", list.size());
			JsonObject p = page(list, (int) r.getLong("start", 0), (int) r.getLong("limit", 20));
			o.add("offset", p.get("offset"));
			o.add("limit", p.get("limit"));
			o.add("user_evaluate", p.get("rows"));
			return o;
		});
	}

	/** The average star level of a star's evaluations, 0 with none. */
	static double average(StubServer s, long star) {
		double sum = 0;
		int n = 0;
		for (JsonElement e : s.table("evaluations")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("starID").getAsLong() == star) {
				sum += o.get("starlevel").getAsDouble();
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	/** How many work orders the staff member has done (type 3). */
	static int ordersDone(StubServer s, long user) {
		return rows(s, "workorders", w -> w.get("userID").getAsLong() == user && w.get("type").getAsLong() == 3, "repairID").size();
	}

	/** The rows of a table that match, highest key first. */
	static List<JsonObject> rows(StubServer s, String table, java.util.function.Predicate<JsonObject> match, String key) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : s.table(table)) {
			if (match.test(e.getAsJsonObject())) {
				list.add(e.getAsJsonObject());
			}
		}
		list.sort(Comparator.comparingLong((JsonObject o) -> o.get(key).getAsLong()).reversed());
		return list;
	}

	static JsonArray toArray(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		list.forEach(o -> a.add(o.deepCopy()));
		return a;
	}

	/** {total, limit, offset, rows} of one page. */
	static JsonObject page(List<JsonObject> list, int start, int limit) {
		JsonObject o = new JsonObject();
		o.addProperty("total", list.size());
		o.addProperty("limit", limit);
		o.addProperty("offset", start);
		o.add("rows", toArray(list.subList(Math.min(start, list.size()), Math.min(start + limit, list.size()))));
		return o;
	}
}
