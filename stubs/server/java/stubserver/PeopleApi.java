package stubserver;

/** Endpoints of the people lists: meet, game, follow, nearby, heartbeat, user pages area. */
final class PeopleApi {
    static void register(StubServer s) {
    }
}
