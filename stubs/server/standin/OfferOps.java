package standin;

/**
 * The stand-in server's offer operations.
 */
final class OfferOps {

    private OfferOps() {
    }

    static void register(StandInServer server) {
    }
}
