package stubserver;

/** Endpoints of the one-to-one chat over HTTP and the WebSocket push area. */
final class ChatApi {
    static void register(StubServer s) {
    }
}
