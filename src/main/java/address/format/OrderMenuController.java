package address.format;

/**
 * The menu that the ordering and browsing screens show: which categories and products are displayable,
 * available and orderable now.
 */
public class OrderMenuController {

    private static final OrderMenuController instance = new OrderMenuController();
    /**
     * Offline mode browses the menu without a store or an order.
     */
    private static boolean offlineMode;

    public static OrderMenuController getInstance() {
        return instance;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static void setOfflineMode(boolean offline) {
        offlineMode = offline;
    }
}
