package standin;

/**
 * The stand-in server's menu operations.
 */
final class MenuOps {

    private MenuOps() {
    }

    static void register(StandInServer server) {
    }
}
