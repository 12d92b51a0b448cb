package standin;

/**
 * The stand-in server's order operations.
 */
final class OrderOps {

    private OrderOps() {
    }

    static void register(StandInServer server) {
    }
}
