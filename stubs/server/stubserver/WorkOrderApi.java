package stubserver;

/** The backend stand-in's calls for work orders, ticker, evaluations. */
final class WorkOrderApi {
	private WorkOrderApi() {
	}

	static void register(StubServer s) {
	}
}
