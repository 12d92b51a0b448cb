/*
 * Runs the startup sequence as a background task. It loads configuration, starts two loaders
 * without waiting, then fetches settings, zones and both advertisement lists together and blocks
 * until all four finish. With settings stored in AppData it switches the launcher alias when the
 * configured icon has changed, aborts with an ApiException on maintenance or an outdated app
 * version, records the device-to-server clock offset, and may auto-login. It then copies field
 * visibility and map bounds from configuration into AppData. Any failure marks the app as not in
 * the foreground and is rethrown; success marks it foreground and schedules order-timeout alarms.
 */
package app.tasks;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiException;
import app.api.MaintenanceCache;
import app.config.AppData;
import app.navigation.App;
import app.navigation.TaskRunner;
import alarm.OrderTimeoutAlarms;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.MaintenanceType;
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.wos.rests.v2.data.Setting;
import sg.com.brabera.wos.rests.v2.data.business.Advertisement;
import sg.com.brabera.wos.rests.v2.data.business.AdvertisementLeftBottom;

/**
 * Startup tasks that prefetch required data
 * and check the minimum app version
 *
 */
public class AppStartupTask extends CallbackTask<Void, Void, Void> {
    /**
     * Holds the icon setting last read by updateAppIcon; it stays empty until that method runs.
     */
    private String iconName = "";
    /**
     * Assigned in updateAppIcon before any enable or disable call; disableComponent and
     * enableComponent rely on it already being set.
     */
    private PackageManager packageManager;

    /**
     * Supplies the package name, component names, package manager and locale context; it is also
     * handed to LoginTask.
     */
    private Activity activity;

    public AppStartupTask(ProgressDialogTask<Void> callback, Activity activity) {
        super(callback);
        this.activity = activity;
    }

    /**
     * Fetches settings through MaintenanceCache; the caller must wait on get() before reading them
     * with getSettings.
     */
    private class SettingsTask extends CallbackTask<Void, Void, Void> {

        private List<Setting> settings;
        private boolean refresh;


        public SettingsTask(boolean refresh) {
            super(null);
            this.refresh = refresh;
        }

        @Override
        protected Void work(Void... params) throws Exception {
            settings = MaintenanceCache.getSettings(refresh);
            return null;
        }

        /**
         * Rethrows a failure recorded during work as an ApiException instead of returning an unset
         * list, so startup fails rather than storing missing settings.
         */
        protected List<Setting> getSettings() throws ApiException {

            if (getException() != null) {
                throw (ApiException) getException();
            }

            return settings;
        }
    }

    /**
     * Loads zones and stores them in AppData as a side effect, so unlike the other fetch tasks it
     * has no getter.
     */
    private class ConfigTask extends CallbackTask<Void, Void, Void> {

        private boolean enabled;

        public ConfigTask(boolean enabled) {
            super(null);
            this.enabled = enabled;
        }

        @Override
        protected Void work(Void... params) throws Exception {
            AppData.getInstance().setZones(MaintenanceCache.getZones(enabled));
            return null;
        }

    }

    /**
     * Same pattern as SettingsTask for the main advertisement list: fetch in work, then read
     * through getAdvertisements after get().
     */
    private class AdvertisementTask extends CallbackTask<Void, Void, Void> {

        private List<Advertisement> advertisements;
        private boolean refresh;

        public AdvertisementTask(boolean refresh) {
            super(null);
            this.refresh = refresh;
        }

        @Override
        protected Void work(Void... params) throws Exception {
            advertisements = MaintenanceCache.getAdvertisements(refresh);
            return null;
        }

        protected List<Advertisement> getAdvertisements() throws ApiException {

            if (getException() != null) {
                throw (ApiException) getException();
            }

            return advertisements;
        }
    }

    /**
     * Bottom left advertisements
     */
    private class LeftBottomAdvertisementTask extends CallbackTask<Void, Void, Void> {

        private List<AdvertisementLeftBottom> advertisements;
        private boolean refresh;

        public LeftBottomAdvertisementTask(boolean refresh) {
            super(null);
            this.refresh = refresh;
        }

        @Override
        protected Void work(Void... params) throws Exception {
            advertisements = MaintenanceCache.getLeftBottomAdvertisements(refresh);
            return null;
        }

        /**
         * Same rethrow rule as the other getters, so a failed fetch aborts startup at the point
         * where the ads are stored.
         */
        protected List<AdvertisementLeftBottom> getAdvertisements() throws ApiException {

            if (getException() != null) {
                throw (ApiException) getException();
            }

            return advertisements;
        }
    }

    /**
     * Switches the enabled launcher entry to match the app_icon setting, but only when it differs
     * from the name saved in preferences; a missing or empty setting changes nothing. The new name
     * is saved before the switch, so a name that no case matches is still recorded while no
     * component is toggled. Each case disables every other alias and the running component, then
     * enables exactly one entry.
     */
    private void updateAppIcon() {
        AppData appData = AppData.getInstance();
        iconName = AppData.getSetting(ConfigKey.app_icon);

        if (iconName == null || "".equals(iconName)) {
            return;
        }

        String previousIcon = PreferenceStore.getString(PreferenceStore.PrefKey.appIcon);
        // A saved name that is missing, empty or different triggers the switch; an equal one
        // leaves every component untouched.
        if (previousIcon == null || "".equals(previousIcon) || !iconName.equals(previousIcon)) {
            PreferenceStore.saveEncryptedString(PreferenceStore.PrefKey.appIcon, iconName);

            // Captured before any toggling so the component that launched this run can itself be
            // disabled in favour of an alias.
            ComponentName startupActivity = activity.getComponentName();
            // Keys to Main Aliases
            packageManager = activity.getApplicationContext().getPackageManager();
            // Alias names are built from the runtime package name, so they resolve inside whatever
            // package this app is installed as.
            ComponentName appie = new ComponentName(activity.getBaseContext(), activity.getPackageName()+".Apple_Pie");
            ComponentName double_cheese = new ComponentName(activity.getBaseContext(), activity.getPackageName()+".Doublecheese");
            ComponentName cheeese_burger = new ComponentName(activity.getBaseContext(), activity.getPackageName()+".Cheeseburger");
            ComponentName chicken_burger = new ComponentName(activity.getBaseContext(), activity.getPackageName()+".Chickenburger");
            ComponentName eight_piece_nuggets = new ComponentName(activity.getBaseContext(), activity.getPackageName()+".Filet");
            ComponentName filet_of_fish = new ComponentName(activity.getBaseContext(), activity.getPackageName()+".McNuggets");
            ComponentName mc_delivery = new ComponentName(activity.getBaseContext(), activity.getPackageName()+".Mini_Asian_Chicken");
            // Uses a fixed full class name for the startup activity; only one case enables it, to
            // restore the default entry instead of an alias.
            ComponentName mainActivityActivity = new ComponentName(activity.getBaseContext(), "sg.com.brabera.mcdonalds.activity.home.StartupActivity");
            // The switch has no default branch, so an unrecognised icon name enables and disables
            // nothing.
            switch (iconName) {
                case "Apple Pie": {
                    disableComponent(double_cheese);
                    disableComponent(cheeese_burger);
                    disableComponent(chicken_burger);
                    disableComponent(eight_piece_nuggets);
                    disableComponent(startupActivity);
                    disableComponent(filet_of_fish);
                    disableComponent(mc_delivery);
                    enableComponent(appie);
                    break;
                }
                case "Doublecheese": {
                    disableComponent(chicken_burger);
                    disableComponent(appie);
                    disableComponent(cheeese_burger);
                    disableComponent(eight_piece_nuggets);
                    disableComponent(startupActivity);
                    disableComponent(filet_of_fish);
                    disableComponent(mc_delivery);
                    enableComponent(double_cheese);
                    break;
                }
                case "Cheeseburger": {
                    disableComponent(double_cheese);
                    disableComponent(appie);
                    disableComponent(chicken_burger);
                    disableComponent(eight_piece_nuggets);
                    disableComponent(startupActivity);
                    disableComponent(filet_of_fish);
                    disableComponent(mc_delivery);
                    enableComponent(cheeese_burger);
                    break;
                }
                case "Chickenburger": {
                    disableComponent(double_cheese);
                    disableComponent(appie);
                    disableComponent(cheeese_burger);
                    disableComponent(eight_piece_nuggets);
                    disableComponent(startupActivity);
                    disableComponent(filet_of_fish);
                    disableComponent(mc_delivery);
                    enableComponent(chicken_burger);
                    break;
                }
                case "Filet": {
                    disableComponent(chicken_burger);
                    disableComponent(appie);
                    disableComponent(cheeese_burger);
                    disableComponent(double_cheese);
                    disableComponent(startupActivity);
                    disableComponent(filet_of_fish);
                    disableComponent(mc_delivery);
                    enableComponent(eight_piece_nuggets);
                    break;
                }
                // This case disables every alias and the running component, then re-enables the
                // startup activity by its fixed class name.
                case "McDeliveryIcon": {
                    disableComponent(chicken_burger);
                    disableComponent(appie);
                    disableComponent(cheeese_burger);
                    disableComponent(double_cheese);
                    disableComponent(filet_of_fish);
                    disableComponent(eight_piece_nuggets);
                    disableComponent(startupActivity);
                    disableComponent(mc_delivery);
                    enableComponent(mainActivityActivity);
                    break;
                }
                case "McNuggets": {
                    disableComponent(chicken_burger);
                    disableComponent(appie);
                    disableComponent(cheeese_burger);
                    disableComponent(double_cheese);
                    disableComponent(startupActivity);
                    disableComponent(eight_piece_nuggets);
                    disableComponent(mc_delivery);
                    enableComponent(filet_of_fish);
                    break;
                }
                case "Mini Asian Chicken": {
                    disableComponent(chicken_burger);
                    disableComponent(appie);
                    disableComponent(cheeese_burger);
                    disableComponent(double_cheese);
                    disableComponent(startupActivity);
                    disableComponent(eight_piece_nuggets);
                    disableComponent(filet_of_fish);
                    enableComponent(mc_delivery);
                    break;
                }
            }
        }
    }

    /**
     * DONT_KILL_APP applies the change without the package manager stopping the running process,
     * so startup can carry on.
     */
    private void disableComponent(ComponentName keys) {
        packageManager.setComponentEnabledSetting(keys,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Sets the enabled state explicitly rather than resetting to the manifest default, so the
     * alias stays enabled whatever its manifest declaration says.
     */
    private void enableComponent(ComponentName keys) {
        packageManager.setComponentEnabledSetting(keys,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Starts two loaders without waiting for them, so they may still be running while the rest of
     * startup proceeds.
     */
    private void initTasks() {

        TaskRunner.execute(new OrderedCategoriesLoadTask(null));
        TaskRunner.execute(new LocaleSetupTask(null));
    }

    @Override
    protected Void work(Void... params) throws Exception {

        try {

            // Loaded before anything else here; the ConfigManager prefix lookups further down read
            // configuration properties.
            ConfigManager.load2();

            initTasks();
            LocaleManager.restoreSavedLocale(activity);

            // All four fetch tasks, and the two loaders started later, get true for their refresh
            // or force flag.
            SettingsTask settingsTask = new SettingsTask(true);
            ConfigTask configTask = new ConfigTask(true);
            AdvertisementTask advertisementTask = new AdvertisementTask(true);
            LeftBottomAdvertisementTask leftBottomAdvertisementTask = new LeftBottomAdvertisementTask(true);
            BlockedSlotsTask blockedSlotsTask = new BlockedSlotsTask(true);
            PrefetchTask prefetchTask = new PrefetchTask(null, true);

            // Built up front with the activity so a later auto-login can reach the push-token
            // step; it only runs if the auto-login branch below needs it.
            LoginTask loginTask = new LoginTask(null, activity);

            // All four are started before any is waited on; the get() calls then block this
            // background task until each has finished.
            TaskRunner.execute(settingsTask);
            TaskRunner.execute(configTask);
            TaskRunner.execute(advertisementTask);
            TaskRunner.execute(leftBottomAdvertisementTask); // Bottom left advertisements

            settingsTask.get();
            configTask.get();
            advertisementTask.get();
            leftBottomAdvertisementTask.get();

            AppData appData = AppData.getInstance();
            // Settings are stored here before updateAppIcon and the flag reads below, which look
            // values up through AppData; a failed settings fetch throws at this point.
            appData.setSettings(settingsTask.getSettings());

            updateAppIcon();

            // When the settings carry this key, PreferenceStore is given it as its secret key.
            String preferenceToolsKey = AppData.getSetting(ConfigKey.preference_tools_key);
            if (preferenceToolsKey != null) {
                PreferenceStore.setSecretKey(preferenceToolsKey);
            }

            // Two maintenance checks run in order; either zone flag aborts startup with its
            // matching result code, before any login or data setup happens.
            if (appData.isZoneAllowed(MaintenanceType.FULL_SYSTEM)) {
                throw new ApiException(ResultCode.MAINTENANCE_FULL_SYSTEM.getCode());
            }

            if (appData.isZoneAllowed(MaintenanceType.FULL_SYSTEM_COMPLETE)) {
                throw new ApiException(ResultCode.MAINTENANCE_FULL_SYSTEM_COMPLETE.getCode());
            }

            // check for server time
            if (AppData.getDate(ConfigKey.current_server_time) != null && !AppData.getDate(ConfigKey.current_server_time).equals("")) {

                // Stores the device clock minus the server clock in milliseconds. A device at
                // 12:00:05 against a server at 12:00:00 saves 5000, a device behind the server
                // saves a negative value, and a missing server time saves 0.
                Date serverDate = AppData.getDate(ConfigKey.current_server_time);
                Calendar serverDateCal = CalendarUtils.getCalendar();
                serverDateCal.setTime(serverDate);

                Calendar currentDeviceDate = CalendarUtils.getCalendar();

                // An exact Calendar match stores 0; otherwise the else branch computes the offset,
                // which is also 0 when only calendar settings differ.
                if (serverDateCal.equals(currentDeviceDate)) {
                    PreferenceStore.saveLong(PreferenceStore.PrefKey.current_server_time, 0);
                } else {
                    long timeDifference = currentDeviceDate.getTimeInMillis() - serverDateCal.getTimeInMillis(); // in milliseconds
                    PreferenceStore.saveLong(PreferenceStore.PrefKey.current_server_time, timeDifference);

                }
            } else {
                PreferenceStore.saveLong(PreferenceStore.PrefKey.current_server_time, 0);
            }

            DebugLogger.debug(getClass(), "[DEBUG] SettingKey.mobile_auto_login_enabled = " + AppData.getBoolean(ConfigKey.mobile_auto_login_enabled));
            //get mobile auto login flag
            if (AppData.getBooleanOrDefault(ConfigKey.mobile_auto_login_enabled, true)) {
                //enable automatic login

                if (!TextUtils.isEmpty(PreferenceStore.getDecryptedString(PreferenceStore.PrefKey.password))) {
                    // Auto-login runs only when the flag is on or absent and a non-empty password
                    // is stored; startup waits for it to finish before continuing.
                    TaskRunner.execute(loginTask);
                    loginTask.get();
                }

            } else {
                //disable auto login
                PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.password, null);
                // With auto-login switched off, clearing the username along with the password
                // means the next launch starts with no remembered account.
                PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username, null);
            }





            // The REST API version setting is parsed as an integer for each check. For example,
            // 30050 starts the blocked-slot load but not the prefetch, while 30098 or higher
            // starts both. Neither task is waited on.
            if (Integer.valueOf(AppData.getSetting(ConfigKey.rest_api_version)) >= 30005)
                TaskRunner.execute(blockedSlotsTask);

            if (Integer.valueOf(AppData.getSetting(ConfigKey.rest_api_version)) >= 30098) {
                TaskRunner.execute(prefetchTask);
            }

            App.clearImageCacheOnUidChange();

            // Reading the ads here rethrows any fetch failure, so an advertisement error fails
            // startup even when the settings were fetched.
            appData.setAdvertisements(advertisementTask.getAdvertisements());
            appData.setBottomAds(leftBottomAdvertisementTask.getAdvertisements());

            // Properties such as customer_info_edit.<field>=<VALUE> become a map from field name
            // to FieldVisibility. An unknown VALUE makes Enum.valueOf throw
            // IllegalArgumentException, which aborts startup.
            Map<String, String> customerEditItems = ConfigManager.getPropertiesWithPrefix("customer_info_edit.");
            Map<String, MarketUtils.FieldVisibility> customerEditItemsMap = new HashMap<>(customerEditItems.size());

            for (String key : customerEditItems.keySet()) {
                customerEditItemsMap.put(key.replaceFirst("customer_info_edit.", ""), MarketUtils.FieldVisibility.valueOf(customerEditItems.get(key)));
            }

            // Same conversion for registration fields; the registration map goes to setItemsByKey
            // and the edit map to setAltItemsByKey.
            Map<String, String> registrationItems = ConfigManager.getPropertiesWithPrefix("customer_info_register.");
            Map<String, MarketUtils.FieldVisibility> registrationItemsMap = new HashMap<>(registrationItems.size());

            for (String key : registrationItems.keySet()) {
                registrationItemsMap.put(key.replaceFirst("customer_info_register.", ""), MarketUtils.FieldVisibility.valueOf(registrationItems.get(key)));
            }

            appData.setItemsByKey(registrationItemsMap);
            appData.setAltItemsByKey(customerEditItemsMap);

            // Default coordinates are applied only when exactly two market_capital. properties
            // exist, read from the .lat and .long keys; a non-numeric value makes parseDouble
            // throw.
            Map<String, String> defaultLatLng = ConfigManager.getPropertiesWithPrefix("market_capital.");

            if (defaultLatLng.size() == 2) {
                appData.setDefaultLatitude(Double.parseDouble(defaultLatLng.get("market_capital.lat")));
                appData.setDefaultLongitude(Double.parseDouble(defaultLatLng.get("market_capital.long")));
            }

            Map<String, String> boundaryLatLng = ConfigManager.getPropertiesWithPrefix("market_boundary.");

            // Bounds need exactly four market_boundary. properties. Top and bottom set the maximum
            // and minimum latitude, and left and right set the minimum and maximum longitude. With
            // three or five properties, none of them is applied.
            if (boundaryLatLng.size() == 4) {
                appData.setMaxLatitude(Double.parseDouble(boundaryLatLng.get("market_boundary.top")));
                appData.setMinLatitude(Double.parseDouble(boundaryLatLng.get("market_boundary.bottom")));
                appData.setMinLongitude(Double.parseDouble(boundaryLatLng.get("market_boundary.left")));
                appData.setMaxLongitude(Double.parseDouble(boundaryLatLng.get("market_boundary.right")));
            }

            // Skipped if either version is null. Otherwise a package version of 120 against a
            // minimum of 125 throws APP_IS_OUTDATED, while 125 or more passes.
            Integer appVersion = AppData.getInteger(ConfigKey.mobile_android_minimum_version);
            Integer packageVersion = App.getVersionCode();
            if (packageVersion != null && appVersion != null && packageVersion < appVersion) {
                throw new ApiException(ResultCode.APP_IS_OUTDATED.getCode());
            }

            // Foreground is set only after every check and data step above has succeeded.
            App.setForeground(true);

            // Day-part alarms are scheduled last, once nothing above has thrown.
            OrderTimeoutAlarms.getInstance().scheduleDayPartAlarms();

        } catch (Exception e) {
            // Any failure, including the maintenance and version ApiExceptions thrown above,
            // resets foreground to false before being rethrown to the caller.
            App.setForeground(false);
            throw e;
        }
        return null;
    }
}
