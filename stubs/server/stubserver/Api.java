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
			s.newSession(r);
			JsonObject user = staff(s, r.need("account"));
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
		// users by ids (comma list) or by account
		s.route("GET", "/v3/user", r -> {
			String ids = r.get("userID"), name = r.get("userName");
			if (ids == null && name == null) {
				throw new Failure(40001, "缺少参数 userID");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : s.table("users")) {
				JsonObject u = e.getAsJsonObject();
				if (ids != null ? contains(ids, u.get("userID").getAsString()) : name.equals(u.get("account").getAsString())) {
					list.add(publicUser(s, u));
				}
			}
			if (list.size() == 0) {
				throw new Failure(20001, "用户不存在");
			}
			return list;
		});
		// the users of villages (comma list), of one type when userType is given
		s.route("GET", "/v3/user/index/serachByVillage", r -> {
			String villages = r.need("villageID"), type = r.get("userType");
			JsonArray list = new JsonArray();
			for (JsonElement e : s.table("users")) {
				JsonObject u = e.getAsJsonObject();
				if (contains(villages, u.get("villageID").getAsString())
						&& (type == null || type.equals(u.get("userType").getAsString()))) {
					JsonObject person = publicUser(s, u);
					if (u.has("rolename")) {
						person.add("roleName", u.get("rolename"));
					}
					list.add(person);
				}
			}
			return list;
		});
		WorkOrderApi.register(s);
		MeApi.register(s);
		ProfileApi.register(s);
		DoorApi.register(s);
		PostApi.register(s);
		PassApi.register(s);
		NoticeApi.register(s);
		ArticleApi.register(s);
	}

	static boolean contains(String commaList, String value) {
		for (String v : commaList.split(",")) {
			if (v.trim().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The staff user (userType 1) of that account, null when there is none. */
	static JsonObject staff(StubServer s, String account) {
		for (JsonElement e : s.table("users")) {
			JsonObject u = e.getAsJsonObject();
			if (account.equals(u.get("account").getAsString()) && u.get("userType").getAsInt() == 1) {
				return u;
			}
		}
		return null;
	}

	/** A user as the app sees it: no password, with its villages (villageIDs, else its villageID). */
	static JsonObject publicUser(StubServer s, JsonObject user) {
		JsonObject o = user.deepCopy();
		o.remove("password");
		o.remove("villageIDs");
		JsonArray ids = new JsonArray();
		if (user.has("villageIDs")) {
			ids = user.getAsJsonArray("villageIDs");
		} else {
			ids.add(user.get("villageID"));
		}
		JsonArray villages = new JsonArray();
		for (JsonElement id : ids) {
			JsonObject village = s.find("villages", "villageID", id.getAsLong());
			if (village != null) {
				villages.add(village);
			}
		}
		if (villages.size() > 0) {
			o.addProperty("villageName", villages.get(0).getAsJsonObject().get("name").getAsString());
		}
		o.add("village", villages);
		return o;
	}
}
