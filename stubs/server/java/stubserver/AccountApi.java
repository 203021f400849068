package stubserver;

/** Endpoints of the account: phone and third-party sign-in, codes, cancellation area. */
final class AccountApi {
    static void register(StubServer s) {
    }
}
