package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import stubserver.StubServer.Failure;

/** The backend stand-in's calls for profile, password, feedback. */
final class ProfileApi {
	private ProfileApi() {
	}

	static void register(StubServer s) {
		// the login's profile: the fields sent, and the portrait as image0
		s.route("POST", "/v3/user", r -> {
			JsonObject user = s.find("users", "userID", r.user());
			synchronized (s) {
				for (String key : new String[] {"nickname", "sex", "sign", "tags"}) {
					if (r.get(key) != null) {
						user.addProperty(key, r.get(key));
					}
				}
				if (r.files.containsKey("image0")) {
					user.addProperty("userPhoto", save(s, "portrait.jpg", r.files.get("image0")));
				}
			}
			return Api.publicUser(s, user);
		});
		// a verification code for the staff account of the mobile number; the reply does not carry it
		s.route("POST", "/v3/user/verification", r -> {
			String mobile = r.need("mobile");
			staff(s, mobile);
			String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
			JsonObject row = new JsonObject();
			row.addProperty("mobile", mobile);
			row.addProperty("verifyCode", code);
			synchronized (s) {
				s.table("verify_codes").add(row);
			}
			return new JsonObject();
		});
		// a new password, with the old one or with the last code sent to the account
		s.route("PUT", "/v3/user/password", r -> {
			JsonObject user = staff(s, r.need("account"));
			String password = r.need("password");
			if (r.get("oldPassword") != null) {
				if (!user.get("password").getAsString().equalsIgnoreCase(r.get("oldPassword"))) {
					throw new Failure(10003, "原密码错误");
				}
			} else {
				String code = null;
				for (JsonElement e : s.table("verify_codes")) {
					if (e.getAsJsonObject().get("mobile").getAsString().equals(user.get("account").getAsString())) {
						code = e.getAsJsonObject().get("verifyCode").getAsString();
					}
				}
				if (code == null || !code.equals(r.need("verifyCode"))) {
					throw new Failure(10004, "验证码错误");
				}
			}
			user.addProperty("password", password.toLowerCase());
			return null;
		});
		// feedback text with its photos image0, image1, ...
		s.route("POST", "/v3/public/feedback", r -> {
			JsonObject row = new JsonObject();
			row.addProperty("content", r.need("content"));
			row.addProperty("userID", r.getLong("userID", 0));
			row.addProperty("source", r.get("source"));
			row.addProperty("createTime", StubServer.now());
			JsonArray images = new JsonArray();
			for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
				images.add(save(s, f.getKey() + ".jpg", f.getValue()));
			}
			row.add("images", images);
			synchronized (s) {
				row.addProperty("id", s.nextId("feedback", "id"));
				s.table("feedback").add(row);
			}
			return row;
		});
	}

	private static JsonObject staff(StubServer s, String account) throws Failure {
		JsonObject u = Api.staff(s, account);
		if (u == null) {
			throw new Failure(20001, "用户不存在");
		}
		return u;
	}

	private static String save(StubServer s, String name, byte[] data) throws Failure {
		try {
			return s.saveUpload(name, data);
		} catch (IOException e) {
			throw new Failure(50001, "保存文件失败");
		}
	}
}
