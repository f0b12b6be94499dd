package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/** The backend stand-in's calls for village notices. */
final class NoticeApi {
	private NoticeApi() {
	}

	static void register(StubServer s) {
		// a village's notices, newest first; a page starts below the createTime sent (0: the first)
		s.route("GET", "/v3/village/notice/list", r -> {
			long village = r.needLong("villageID"), before = r.getLong("createTime", 0), limit = r.getLong("limit", 15);
			List<JsonObject> found = WorkOrderApi.rows(s, "notices", n -> n.get("villageID").getAsLong() == village
					&& (before <= 0 || n.get("createTime").getAsLong() < before), "createTime");
			JsonArray rows = new JsonArray();
			for (int i = 0; i < found.size() && i < limit; i++) {
				rows.add(found.get(i));
			}
			JsonObject data = new JsonObject();
			data.add("rows", rows);
			return data;
		});
	}
}
