package stubserver;

/** The backend stand-in's calls for the Me tab, wallet and rewards. */
final class MeApi {
	private MeApi() {
	}

	static void register(StubServer s) {
	}
}
