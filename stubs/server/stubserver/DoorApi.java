package stubserver;

/** The backend stand-in's calls for door keys and open records. */
final class DoorApi {
	private DoorApi() {
	}

	static void register(StubServer s) {
	}
}
