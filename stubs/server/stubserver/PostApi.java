package stubserver;

/** The backend stand-in's calls for neighbourhood posts. */
final class PostApi {
	private PostApi() {
	}

	static void register(StubServer s) {
	}
}
