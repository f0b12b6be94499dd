package stubserver;

/** The backend stand-in's calls for visitor passes and sign-in. */
final class PassApi {
	private PassApi() {
	}

	static void register(StubServer s) {
	}
}
