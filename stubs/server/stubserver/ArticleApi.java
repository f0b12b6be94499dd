package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import stubserver.StubServer.Failure;

/** The backend stand-in's calls for community articles and categories. */
final class ArticleApi {
	private ArticleApi() {
	}

	static void register(StubServer s) {
		s.route("GET", "/v3/group/category", r -> {
			JsonArray rows = new JsonArray();
			JsonArray all = s.table("categories");
			long start = r.getLong("start", 0), limit = r.getLong("limit", all.size());
			for (int i = (int) start; i < all.size() && i < start + limit; i++) {
				rows.add(all.get(i));
			}
			JsonObject data = new JsonObject();
			data.add("rows", rows);
			return data;
		});
		// a new article: content, categoryID, userID, villageID and the files image0..imageN-1
		s.route("POST", "/v3/group/article", r -> {
			long category = r.needLong("categoryID");
			if (s.find("categories", "categoryID", category) == null) {
				throw new Failure(40003, "分类不存在");
			}
			JsonObject a = new JsonObject();
			a.addProperty("articleID", s.nextId("articles", "articleID"));
			a.addProperty("categoryID", category);
			a.addProperty("userID", r.needLong("userID"));
			a.addProperty("villageID", r.getLong("villageID", 0));
			a.addProperty("content", r.need("content"));
			a.add("images", images(s, r));
			a.addProperty("createTime", StubServer.now());
			s.table("articles").add(a);
			return a;
		});
		// a comment on an article or a notice: articleID, userID, content, touserID/toNickname, images
		s.route("POST", "/v3/group/article/comment", r -> {
			long article = r.needLong("articleID");
			if (s.find("articles", "articleID", article) == null && s.find("notices", "articleID", article) == null) {
				throw new Failure(40004, "文章不存在");
			}
			JsonObject c = new JsonObject();
			c.addProperty("commentID", s.nextId("article_comments", "commentID"));
			c.addProperty("articleID", article);
			c.addProperty("userID", r.needLong("userID"));
			c.addProperty("content", r.need("content"));
			c.addProperty("touserID", r.getLong("touserID", 0));
			c.addProperty("toNickname", r.get("toNickname"));
			c.add("images", images(s, r));
			c.addProperty("createTime", StubServer.now());
			s.table("article_comments").add(c);
			return c;
		});
	}

	/** Saves the uploaded files named image0, image1, ... and returns their paths. */
	private static JsonArray images(StubServer s, StubServer.Request r) throws Failure {
		JsonArray paths = new JsonArray();
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			if (f.getKey().startsWith("image")) {
				try {
					paths.add(s.saveUpload(f.getKey() + ".jpg", f.getValue()));
				} catch (IOException e) {
					throw new Failure(50000, "保存图片失败");
				}
			}
		}
		return paths;
	}
}
