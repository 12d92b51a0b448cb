package standin;

/**
 * The stand-in server's store operations.
 */
final class StoreOps {

    private StoreOps() {
    }

    static void register(StandInServer server) {
    }
}
