package stubserver;

/** Endpoints of the the mine tab: profile, settings, album, complaints area. */
final class MineApi {
    static void register(StubServer s) {
    }
}
