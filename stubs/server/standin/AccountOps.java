package standin;

/**
 * The stand-in server's account operations.
 */
final class AccountOps {

    private AccountOps() {
    }

    static void register(StandInServer server) {
    }
}
