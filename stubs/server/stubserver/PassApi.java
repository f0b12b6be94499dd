package stubserver;

import com.google.gson.JsonObject;

import stubserver.StubServer.Failure;

/** The backend stand-in's calls for visitor passes and sign-in. */
final class PassApi {
	private PassApi() {
	}

	static void register(StubServer s) {
		// a scanned pass of the staff's village, with its owner; msg tells when it was used already
		s.route("GET", "/v3/employee/pass", r -> {
			JsonObject staff = s.find("users", "userID", r.user());
			JsonObject pass = s.find("passes", "passID", r.needLong("passID"));
			if (pass == null) {
				throw new Failure(30001, "通行码不存在");
			}
			if (pass.get("villageID").getAsLong() != staff.get("villageID").getAsLong()) {
				throw new Failure(30002, "不是本小区的通行码");
			}
			JsonObject owner = s.find("users", "userID", pass.get("userID").getAsLong());
			JsonObject o = pass.deepCopy();
			o.addProperty("truename", owner.get("truename").getAsString());
			o.addProperty("nickname", owner.get("nickname").getAsString());
			o.addProperty("userMobile", owner.get("userMobile").getAsString());
			o.addProperty("scanTime", StubServer.now());
			o.addProperty("msg", s.find("passRecords", "passID", pass.get("passID").getAsLong()) == null ? "" : "该通行码已使用");
			return o;
		});
		// the staff lets the pass through
		s.route("POST", "/v3/employee/pass/record", r -> {
			long passID = r.needLong("passID");
			if (s.find("passes", "passID", passID) == null) {
				throw new Failure(30001, "通行码不存在");
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("recordID", s.nextId("passRecords", "recordID"));
			rec.addProperty("passID", passID);
			rec.addProperty("userID", r.user());
			rec.addProperty("scanTime", StubServer.now());
			s.table("passRecords").add(rec);
			return rec;
		});
		// sign in (type 1) or off (type 2) at a place
		s.route("POST", "/v3/employee/signin", r -> {
			JsonObject staff = s.find("users", "userID", r.user());
			long type = r.needLong("type");
			if (type != 1 && type != 2) {
				throw new Failure(40002, "参数错误 type");
			}
			JsonObject o = new JsonObject();
			o.addProperty("userID", staff.get("userID").getAsLong());
			o.addProperty("truename", staff.get("truename").getAsString());
			o.addProperty("location", r.need("location"));
			o.addProperty("type", type);
			o.addProperty("createTime", StubServer.now());
			s.table("signins").add(o);
			return o;
		});
	}
}
