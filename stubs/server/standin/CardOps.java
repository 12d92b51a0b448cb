package standin;

/**
 * The stand-in server's card operations.
 */
final class CardOps {

    private CardOps() {
    }

    static void register(StandInServer server) {
    }
}
