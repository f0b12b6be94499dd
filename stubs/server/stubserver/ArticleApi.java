package stubserver;

/** The backend stand-in's calls for community articles and categories. */
final class ArticleApi {
	private ArticleApi() {
	}

	static void register(StubServer s) {
	}
}
