package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The backend stand-in's calls for door keys and open records. */
final class DoorApi {
	private DoorApi() {
	}

	static void register(StubServer s) {
		// the Bluetooth keys of a user
		s.route("GET", "/v3/door", r -> {
			r.user();
			long userID = r.needLong("userID");
			JsonArray keys = new JsonArray();
			for (JsonElement e : s.table("door_keys")) {
				if (e.getAsJsonObject().get("userID").getAsLong() == userID) {
					keys.add(e);
				}
			}
			return keys;
		});
		// one door opened: kept in door_records
		s.route("POST", "/v3/door/lock/record", r -> {
			r.user();
			JsonObject record = new JsonObject();
			record.addProperty("id", s.nextId("door_records", "id"));
			record.addProperty("lock_name", r.need("lock_name"));
			record.addProperty("userID", r.needLong("userID"));
			record.addProperty("villageID", r.getLong("villageID", 0));
			record.addProperty("createTime", r.need("createTime"));
			synchronized (s) {
				s.table("door_records").add(record);
			}
			return record;
		});
	}
}
