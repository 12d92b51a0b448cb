package standin;

/**
 * The stand-in server's tracking operations.
 */
final class TrackingOps {

    private TrackingOps() {
    }

    static void register(StandInServer server) {
    }
}
