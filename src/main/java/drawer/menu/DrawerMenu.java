/*
 * Builds the navigation drawer's two row sets, one for logged-in users and one for logged-out
 * users. The rows come from config entries named drawer_items.<n>, where n gives each row's
 * position. loadItems must run first: it reads each entry's action name and decides for each set
 * whether the row shows, based on app settings and the API version. It then creates a heading or
 * an item from string, id and drawable resources, and adds a version header after the last
 * position. buildAdapter then picks one set by membership status and turns it into a DrawerAdapter
 * whose rows follow ascending position.
 */
package drawer.menu;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.navigation.App;
import app.config.AppData;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.ResourceLookup;
import sg.com.brabera.mcdonalds.util.StringUtils;

public class DrawerMenu {
    /**
     * Single shared instance, created eagerly; its state persists across loadItems and
     * buildAdapter calls.
     */
    private static DrawerMenu instance = new DrawerMenu();

    /**
     * The set chosen by the last buildAdapter call; it refers to one of the two sets below rather
     * than a copy.
     */
    private SparseArray<DrawerRow> activeItems;
    /**
     * Both sets are keyed by the position taken from the config key, and they may share the same
     * row object.
     */
    private SparseArray<DrawerRow> loggedInItems;
    private SparseArray<DrawerRow> loggedOutItems;

    /**
     * Maps an adapter index to a config position; rebuilt on every buildAdapter call.
     */
    private SparseArray<Integer> positionKeys;
    private DrawerAdapter adapter;

    private DrawerMenu() {
    }

    private String getLocalizedString(Context context, String key) {
        // Looks up the string resource by its name at runtime, using the config action name plus a
        // suffix.
        int resId = ResourceLookup.getResourceId(this.getClass(), context, "string", key);
        return context.getResources().getString(resId);
    }

    public static DrawerMenu getInstance() {
        return instance;
    }

    public DrawerAdapter buildAdapter(Context context, boolean membershipStatus) {
        positionKeys = new SparseArray<>();
        // Requires loadItems to have run first; otherwise activeItems is null and the size call
        // below throws.
        activeItems = loggedOutItems;

        if (membershipStatus) {
            activeItems = loggedInItems;
        }

        List<DrawerRow> items = new ArrayList<>();
        List<Integer> keys = new ArrayList<Integer>();

        for (int i = 0; i < activeItems.size(); i++) {
            int key = activeItems.keyAt(i);
            keys.add(key);
        }
        // Example: keys 5, 1 and 3 become 1, 3, 5, which gives positionKeys 0→1, 1→3 and 2→5 and
        // rows in that order.
        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            positionKeys.put(i, keys.get(i));
            items.add(activeItems.get(keys.get(i)));
        }

        // Each call builds a new adapter and replaces the stored one.
        adapter = new DrawerAdapter(context, items);
        return adapter;
    }

    public void loadItems(Context context) {
        // Each key's suffix is a row position, and its value is the action name used for every
        // later lookup.
        Map<String, String> navEntries = ConfigManager.getPropertiesWithPrefix("drawer_items.");

        loggedOutItems = new SparseArray<DrawerRow>();
        loggedInItems = new SparseArray<DrawerRow>();

        int position;
        // Ends as the largest position seen, or 0 when there are no entries.
        int maxLength = 0;

        // Each entry starts visible in both sets, and each rule below may switch one or both off.
        // A key such as drawer_items.7 gives position 7; a non-numeric suffix throws
        // NumberFormatException.
        for (String key : navEntries.keySet()) {
            boolean loggedInVisible = true;
            boolean loggedOutVisible = true;

            // GET ORDER
            position = Integer.parseInt(key.replaceFirst("drawer_items.", ""));
            if (maxLength < position) {
                maxLength = position;
            }

            // GET CONFIG INFO
            String actionScr = ConfigManager.getProperty(key);

            // favourite order needs the feature flag and an API version of 30082 or above, or below 30000
            boolean favouriteOrderEnabled = AppData.getBoolean(MarketUtils.ConfigKey.mobile_android_enable_favourite_order);
            Integer apiLevel = AppData.getInteger(MarketUtils.ConfigKey.rest_api_version);
            // With the flag on, API version 30050 hides favourite order, while 29999 or 30082
            // shows it.
            boolean doRating = favouriteOrderEnabled
                    && (apiLevel >= 30082
                    || apiLevel < 30000);
            if (actionScr.equals("drawer_sub_favourite_order") && !doRating) {
                loggedOutVisible = false;
                loggedInVisible = false;
            }

            boolean rateOfferEnabled = AppData.getBoolean(MarketUtils.ConfigKey.offers_enabled, false);
            if (actionScr.equals("drawer_sub_offers") && !rateOfferEnabled) {
                loggedOutVisible = false;
                loggedInVisible = false;
            }

            // Follow us needs its flag and at least one link; a null or empty link list hides it
            // in both sets.
            if (actionScr.equals("drawer_sub_follow_us") && (!AppData.getBoolean(MarketUtils.ConfigKey.mobile_enable_followus_link, false) || AppData.getInstance().getFollowUsLinks() == null || AppData.getInstance().getFollowUsLinks().isEmpty())) {
                loggedOutVisible = false;
                loggedInVisible = false;
            }

            // Logout shows only to logged-in users.
            if (actionScr.equals("drawer_sub_logout")) {
                loggedOutVisible = false;
            }

            // My cards never shows to logged-out users; for logged-in users it follows
            // my_cards_enabled.
            if (actionScr.equals("drawer_sub_cards")) {
                //to hide nav drawer item My Card
                if (!AppData.getBoolean(MarketUtils.ConfigKey.my_cards_enabled)) {
                    loggedOutVisible = false;
                    loggedInVisible = false;
                } else {
                    loggedOutVisible = false;
                    loggedInVisible = true;
                }
            }

            //to hide nav drawer item "Recent Orders"
            DebugLogger.debug(getClass(), "[DEBUG] isreorderrecentorderenabled = " + AppData.getBoolean(MarketUtils.ConfigKey.reorder_recent_orders_enabled, true));

            // Recent orders shows only to logged-in users and hides when reordering is off; that
            // setting counts as true when unset.
            if (actionScr.equals("drawer_sub_recent_order")) {
                if (!AppData.getBoolean(MarketUtils.ConfigKey.reorder_recent_orders_enabled, true)) {
                    loggedOutVisible = false;
                    loggedInVisible = false;
                } else {
                    loggedOutVisible = false;
                }
            }

            // This heading hides in both sets when recent orders and offers are both off, shows in
            // both when offers are on, and otherwise shows only to logged-in users.
            if (actionScr.equals("drawer_head_mcdelivery")) {
                if (!AppData.getBoolean(MarketUtils.ConfigKey.reorder_recent_orders_enabled, true)
                        && !AppData.getBoolean(MarketUtils.ConfigKey.offers_enabled, false)) {
                    loggedOutVisible = false;
                    loggedInVisible = false;
                } else if (AppData.getBoolean(MarketUtils.ConfigKey.offers_enabled, false)) {
                    loggedOutVisible = true;
                    loggedInVisible = true;
                } else {
                    loggedOutVisible = false;
                }
            }

            if (actionScr.equals("drawer_sub_nutritions")) {
                // The setting key depends on the API version: nutrition_info_display_enabled from
                // 30000 up, nutrition_info_display_enable below 30000. A null API level leaves the
                // row visible.
                if ((apiLevel != null && apiLevel >= 30000 && !AppData.getBoolean(MarketUtils.ConfigKey.nutrition_info_display_enabled)) || (apiLevel != null && apiLevel < 30000 && !AppData.getBoolean(MarketUtils.ConfigKey.nutrition_info_display_enable))) {
                    loggedOutVisible = false;
                    loggedInVisible = false;
                }
            }

            // Login shows only when the user is logged out.
            if (actionScr.equals("drawer_sub_login")) {
                loggedOutVisible = true;
                loggedInVisible = false;
            }

            // The menu and order entries are hidden in both sets, whatever their config says.
            if (actionScr.equals("drawer_sub_menu")) {
                loggedOutVisible = false;
                loggedInVisible = false;
            }

            if (actionScr.equals("drawer_sub_order")) {
                loggedOutVisible = false;
                loggedInVisible = false;
            }

            Boolean enableOfferWallet = AppData.getBoolean(MarketUtils.ConfigKey.offer_wallet_enabled);
            // Track order shows in both sets exactly when offer_wallet_enabled is true.
            if (actionScr.equals("drawer_sub_track_order") && !enableOfferWallet) {
                loggedOutVisible = false;
                loggedInVisible = false;
            } else if (actionScr.equals("drawer_sub_track_order") && enableOfferWallet) {
                loggedOutVisible = true;
                loggedInVisible = true;
            }

            // Profile and address show only to logged-in users.
            if (actionScr.equals("drawer_sub_profile")) {
                loggedOutVisible = false;
            }

            if (actionScr.equals("drawer_sub_address")) {
                loggedOutVisible = false;
            }

            if ((actionScr.equals("drawer_head_region") || actionScr.equals("drawer_sub_region1"))) {
                // Region rows need an app id to launch; when that setting is absent, both sets
                // hide them.
                if (AppData.getSetting(MarketUtils.ConfigKey.app_id_to_launch) == null) {
                    loggedOutVisible = false;
                    loggedInVisible = false;
                }
            }

            // drawer_head_ actions become non-clickable section headings that use only the _title
            // string, with a separate heading object for each set.
            if (actionScr.startsWith("drawer_head_")) {
                String actionLabelKey = actionScr + "_title";
                String actionLabel = getLocalizedString(context, actionLabelKey);
                // Add them to large list of items
                if (loggedOutVisible) {
                    loggedOutItems.put(position, new DrawerSectionItem(actionLabel));
                }
                if (loggedInVisible) {
                    loggedInItems.put(position, new DrawerSectionItem(actionLabel));
                }
            } else {
                // Get actionLabel, actionDetail text from string resources
                String actionLabelKey = actionScr + "_title";
                String actionDetailKey = actionScr + "_subtitle";
                String actionLabel = getLocalizedString(context, actionLabelKey);
                String actionDetail = getLocalizedString(context, actionDetailKey);

                // The .action value, for example drawer_sub_login.action, names an id resource; a
                // blank value is logged and stored as 0.
                String actionActionKey = actionScr + ".action";
                String actionId = ConfigManager.getProperty(actionActionKey);
                int actionResId;
                if (StringUtils.isBlank(actionId)) {
                    DebugLogger.info(this.getClass(), "Missing action for item :" + actionScr);
                    actionResId = 0; // return dummy int
                } else {
                    actionResId = ResourceLookup.getResourceId(this.getClass(), context, "id", actionId);
                }

                // Get icon used for the item
                String actionImageKey = actionScr + ".icon";
                String actionImage = ConfigManager.getProperty(actionImageKey);
                // The .icon config value names a drawable resource.
                int actionImageResId = ResourceLookup.getResourceId(this.getClass(), context, "drawable", actionImage);

                // Create item and add to large list of items
                DrawerItem item = new DrawerItem(actionLabel, actionDetail, actionResId, actionImageResId);
                if (loggedOutVisible) {
                    loggedOutItems.put(position, item);
                }
                if (loggedInVisible) {
                    loggedInItems.put(position, item);
                }
            }

        }
        DrawerHeaderItem header = new DrawerHeaderItem(App.getVersionName());
        // The version header takes the position after the largest one, so it always sorts last;
        // with positions 1 to 7 it takes 8, and with no entries it takes 1. The same header object
        // goes into both sets.
        loggedOutItems.append(maxLength + 1, header);
        loggedInItems.append(maxLength + 1, header);
    }
}
