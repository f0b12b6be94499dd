package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Failure;

/** The /v3 calls of the backend stand-in, each answered from the server's data. */
final class Api {
	/** UpdateJsonBean.upgrade: the newest version, an older one, one that may no longer log in. */
	static final int NEWEST = 0, OLDER = 1, NOT_ALLOW_LOGIN = 2;

	private Api() {
	}

	static void register(StubServer s) {
		s.route("GET", "/v3/public/version", r -> {
			JsonObject v = s.db.getAsJsonObject("version").deepCopy();
			long vcode = r.needLong("vcode");
			int upgrade = vcode >= v.get("versionCode").getAsLong() ? NEWEST
					: vcode < v.get("minVersionCode").getAsLong() ? NOT_ALLOW_LOGIN : OLDER;
			v.addProperty("upgrade", upgrade);
			v.remove("minVersionCode");
			return v;
		});
		s.route("POST", "/v3/employee/login", r -> {
			String account = r.need("account");
			JsonObject user = null;
			for (JsonElement e : s.table("users")) {
				JsonObject u = e.getAsJsonObject();
				if (account.equals(u.get("account").getAsString()) && u.get("userType").getAsInt() == 1) {
					user = u;
				}
			}
			if (user == null || !user.get("password").getAsString().equalsIgnoreCase(r.need("password"))) {
				throw new Failure(10002, "账号或密码错误");
			}
			s.login(r, user.get("userID").getAsLong());
			JsonObject data = publicUser(s, user);
			data.addProperty("token", r.session);
			return data;
		});
		s.route("POST", "/v3/public/logout", r -> {
			s.logout(r);
			return null;
		});
	}

	/** A user as the app sees it: no password, with its villages. */
	static JsonObject publicUser(StubServer s, JsonObject user) {
		JsonObject o = user.deepCopy();
		o.remove("password");
		JsonArray villages = new JsonArray();
		JsonObject village = s.find("villages", "villageID", user.get("villageID").getAsLong());
		if (village != null) {
			villages.add(village);
			o.addProperty("villageName", village.get("name").getAsString());
		}
		o.add("village", villages);
		return o;
	}
}
