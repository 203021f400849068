package stubserver;

/** Endpoints of the moments, likes, comments and jokes area. */
final class MomentsApi {
    static void register(StubServer s) {
    }
}
