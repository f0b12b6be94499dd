package stubserver;

/** The backend stand-in's calls for village notices. */
final class NoticeApi {
	private NoticeApi() {
	}

	static void register(StubServer s) {
	}
}
