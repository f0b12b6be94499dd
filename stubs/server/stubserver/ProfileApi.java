package stubserver;

/** The backend stand-in's calls for profile, password, feedback. */
final class ProfileApi {
	private ProfileApi() {
	}

	static void register(StubServer s) {
	}
}
