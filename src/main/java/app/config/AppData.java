/*
 * Keeps the app-wide configuration in one replaceable singleton: settings as key/value strings,
 * map bounds, ads, offers, static pages, notification data and version info. The static typed
 * getters look up a ConfigKey code in the current instance's settings map and parse the value.
 * Each getter returns null or the caller's default while that map is missing. setSettings builds
 * the map from a Setting list, and refresh rebuilds it from MaintenanceCache. The bounds checks
 * and clampToBounds use the min/max fields, which are 0.0 until their setters run. resetInstance
 * discards all state until the setters are called again.
 */
package app.config;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import app.api.ApiException;
import app.api.MaintenanceCache;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.com.brabera.mcdonalds.activity.preferences.TextItemAdapter.LabelItem;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.FieldVisibility;
import sg.com.brabera.mcdonalds.util.MarketUtils.MaintenanceType;
import sg.com.brabera.wos.rests.v2.data.BlockedSlot;
import sg.com.brabera.wos.rests.v2.data.FollowUsLink;
import sg.com.brabera.wos.rests.v2.data.MobileApplication;
import sg.com.brabera.wos.rests.v2.data.OfferList;
import sg.com.brabera.wos.rests.v2.data.OfferWallet;
import sg.com.brabera.wos.rests.v2.data.Setting;
import sg.com.brabera.wos.rests.v2.data.StaticPage;
import sg.com.brabera.wos.rests.v2.data.business.Advertisement;
import sg.com.brabera.wos.rests.v2.data.business.AdvertisementLeftBottom;
import sg.com.brabera.wos.rests.v2.data.business.Advertisementpromo;
import sg.com.brabera.wos.rests.v2.data.business.NotificationChannel;

public class AppData {

    /**
     * The static getters read whichever instance is current at call time, so a reference taken
     * before resetInstance keeps seeing the old data.
     */
    static AppData instance = new AppData();
    private double defaultLatitude;
    private double defaultLongitude;

    /**
     * Bounding box for isWithinBounds and clampToBounds; every edge is 0.0 until its setter runs,
     * so before that only the point (0,0) counts as inside.
     */
    private double minLatitude;
    private double minLongitude;
    private double maxLongitude;
    private double maxLatitude;

    private List<OfferList> offerLists;
    private List<OfferWallet> offerWallets;

    private List<NotificationChannel> notificationChannels;

    private List<MaintenanceType> zones;

    /**
     * Copy made by setItemsByKey; getItemByKey dereferences it directly, so that setter must run
     * first.
     */
    private Map<String, FieldVisibility> itemsByKey;
    private List<StaticPage> staticPages;
    private List<FollowUsLink> followUsLinks;

    private List<Advertisement> advertisements;

    private List<Advertisementpromo> promos;
    private List<AdvertisementLeftBottom> bottomAds;

    private List<BlockedSlot> blockedSlots;
    private List<MobileApplication> mobileApplications;

    private String versionCode;
    private String versionName;
    private List<LabelItem> notificationOptions;
    private List<AdvertisementLeftBottom> leftBottomAds;
    private Map<String, FieldVisibility> altItemsByKey;

    /**
     * Built by setSettings and keyed by ConfigKey code; null on a fresh instance, which every
     * static getter treats as no value.
     */
    private Map<String, String> settings;
    private Map<String, Advertisement> adsByKey;

    private boolean ecpEnabled;

    /**
     * Returns the stored string as is, including an empty one; null when the map is unset or the
     * key is absent.
     */
    public static String getSetting(ConfigKey configKey) {

        AppData app = getInstance();
        String value = null;
        if (app != null && app.settings != null) {
            value = app.settings.get(configKey.getCode());
        }
        return value;
    }

    public static String getString(ConfigKey configKey) {
        return getSetting(configKey);
    }

    /**
     * Unlike getSetting, an empty stored string also falls back, so a stored "" returns the
     * caller's defaultValue.
     */
    public static String getSettingOrDefault(ConfigKey configKey, String defaultValue) {
        AppData app = getInstance();
        if (app != null && app.settings != null) {

            String value = app.settings.get(configKey.getCode());
            if (!TextUtils.isEmpty(value)) {
                defaultValue = app.settings.get(configKey.getCode());
            }
        }
        return defaultValue;
    }

    /**
     * Returns the live map, or null before setSettings; writing through it changes what every
     * getter sees.
     */
    public static Map<String, String> getSettings() {
        return getInstance().settings;
    }

    public static AppData getInstance() {
        return instance;
    }

    /**
     * Inclusive on both ends, so a point exactly on an edge counts as inside.
     */
    private boolean isLatitudeInBounds(LatLng value) {
        return minLatitude <= value.latitude && value.latitude <= maxLatitude;
    }

    private boolean isLongitudeInBounds(LatLng value) {
        return minLongitude <= value.longitude && value.longitude <= maxLongitude;
    }

    /**
     * Applies the settings that MaintenanceCache holds again; a failed fetch keeps the current ones.
     */
    public static void refresh() {
        try {
            getInstance().setSettings(MaintenanceCache.getSettings(false));
        } catch (ApiException e) {
            DebugLogger.error(AppData.class, "Settings refresh failed", e);
        }
    }

    /**
     * The new instance starts with every list, map and setting null and every bound 0.0 until the
     * setters run again.
     */
    public static AppData resetInstance() {
        instance = new AppData();
        return instance;
    }

    public static boolean getBoolean(ConfigKey key) {
        return getBooleanOrDefault(key, false);
    }

    /**
     * Any non-null stored string overrides the default; parseBoolean yields true only for "true"
     * in any letter case, so a stored "yes" or "" gives false, not defaultValue.
     */
    public static boolean getBooleanOrDefault(ConfigKey key, boolean defaultValue) {

        boolean value = defaultValue;
        AppData app = getInstance();
        if (app != null && app.settings != null) {
            String str = app.settings.get(key.getCode());
            if (str != null) {
                value = Boolean.parseBoolean(str);
            }
        }
        return value;
    }

    /**
     * A value that FormatUtils cannot parse as an ISO date-time is logged and gives null, the same
     * result as a missing key.
     */
    public static Date getDate(ConfigKey key) {

        Date value = null;
        AppData app = getInstance();
        if (app != null && app.settings != null) {
            String str = app.settings.get(key.getCode());
            if (str != null) {
                try {
                    value = FormatUtils.parseIsoDateTime(str);
                } catch (ParseException e) {
                    DebugLogger.error(AppData.class, "Error parsoing date", e);
                }
            }
        }
        return value;
    }

    /**
     * Only this getter trims the key code and accepts a null key; a stored value that is not a
     * decimal int makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public static Integer getInteger(ConfigKey configKey) {

        AppData app = getInstance();
        Integer value = null;
        if (app != null && app.settings != null && configKey != null) {
            String str = app.settings.get(configKey.getCode().trim());
            if (str != null) {
                value = Integer.parseInt(str);
            }
        }
        return value;

    }

    /**
     * Same lookup as getInteger, without the trim or the null-key check; a non-numeric value
     * throws NumberFormatException.
     */
    public static Long getLong(ConfigKey key) {

        AppData app = getInstance();
        Long value = null;
        if (app != null && app.settings != null) {
            String str = app.settings.get(key.getCode());
            if (str != null) {
                value = Long.parseLong(str);
            }
        }
        return value;
    }


    /**
     * Returns the first page whose code equals pageCode, or null when the list is unset, pageCode
     * is null or nothing matches.
     */
    public StaticPage findStaticPageByCode(Integer pageCode) {

        if (staticPages != null) {
            for (StaticPage page : staticPages) {
                if (pageCode != null && page.getPageCode() == pageCode.intValue()) {
                    return page;
                }
            }
        }
        return null;
    }

    public List<StaticPage> getStaticPages() {
        return staticPages;
    }

    /**
     * Moves a point outside the box onto the nearest edge or corner by clamping latitude and
     * longitude separately; a point already inside comes back as the same object. With latitude
     * 1..2 and longitude 103..104, (3, 105) enters the maxLongitude branch with latitude above
     * range and returns (2, 104). The point (0.5, 103.5) skips the longitude block and returns (1,
     * 103.5).
     */
    public LatLng clampToBounds(LatLng value) {

        LatLng location = value;

        double latitude = value.latitude;
        double longitude = value.longitude;

        if (longitude < minLongitude) {

            if (isLatitudeInBounds(value)) {
                location = new LatLng(latitude, minLongitude);
                return location;

            } else if (latitude < minLatitude) {
                return new LatLng(minLatitude, minLongitude);
            } else if (maxLatitude < latitude) {
                return new LatLng(maxLatitude, minLongitude);
            }

        } else if (maxLongitude < longitude) {
            if (isLatitudeInBounds(value)) {
                return new LatLng(latitude, maxLongitude);
            } else if (latitude < minLatitude) {
                return new LatLng(minLatitude, maxLongitude);
            } else if (maxLatitude < latitude) {
                return new LatLng(maxLatitude, maxLongitude);
            }
        }

        // Reached when longitude is in range, so only latitude needs clamping here; the corner
        // branches below repeat cases the longitude block already returns for.
        if (latitude < minLatitude) {
            if (isLongitudeInBounds(value)) {
                return new LatLng(minLatitude, longitude);
            } else if (longitude < minLongitude) {
                return new LatLng(minLatitude, minLongitude);
            } else if (maxLongitude < longitude) {
                return new LatLng(minLatitude, maxLongitude);
            }
        } else if (maxLatitude < latitude) {
            if (isLongitudeInBounds(value)) {
                return new LatLng(maxLatitude, longitude);
            } else if (longitude < minLongitude) {
                return new LatLng(maxLatitude, minLongitude);
            } else if (maxLongitude < longitude) {
                return new LatLng(maxLatitude, maxLongitude);
            }
        }
        return location;
    }

    /**
     * False for a null type, an unset zone list or a type the list lacks; List.contains decides
     * membership through MaintenanceType's equals.
     */
    public boolean isZoneAllowed(MaintenanceType zoneType) {
        if (zoneType != null && zones != null && zones.contains(zoneType)) {
            return true;
        }
        return false;
    }

    public boolean isWithinBounds(LatLng value) {
        return isLatitudeInBounds(value) && isLongitudeInBounds(value);
    }

    public void setLeftBottomAds(List<AdvertisementLeftBottom> advertisements) {
        this.leftBottomAds = advertisements;
    }

    public void setAdsByKey(Map<String, Advertisement> adsByKey) {
        this.adsByKey = adsByKey;
    }

    public void setMobileApplications(List<MobileApplication> mobileApplications) {
        this.mobileApplications = mobileApplications;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Copies the entries into a new HashMap, so later changes to the argument don't show here; the
     * argument must be non-null.
     */
    public void setAltItemsByKey(Map<String, FieldVisibility> fieldsByKey) {
        altItemsByKey = new HashMap<>();
        for (String key : fieldsByKey.keySet()) {
            altItemsByKey.put(key, fieldsByKey.get(key));
        }
    }

    /**
     * Same copy as setAltItemsByKey, into the map that getItemByKey reads.
     */
    public void setItemsByKey(Map<String, FieldVisibility> fieldsByKey) {
        this.itemsByKey = new HashMap<>();
        for (String key : fieldsByKey.keySet()) {
            itemsByKey.put(key, fieldsByKey.get(key));
        }
    }

    public void setFollowUsLinks(List<FollowUsLink> followUsLinks) {
        this.followUsLinks = followUsLinks;
    }

    public void setNotificationChannels(List<NotificationChannel> notificationChannels) {
        this.notificationChannels = notificationChannels;
    }

    public void setZones(List<MaintenanceType> zones) {
        this.zones = zones;
    }

    public void setDefaultLatitude(double defaultLatitude) {
        this.defaultLatitude = defaultLatitude;
    }

    public void setDefaultLongitude(double defaultLongitude) {
        this.defaultLongitude = defaultLongitude;
    }

    public void setMinLatitude(double minLatitude) {
        this.minLatitude = minLatitude;
    }

    public void setMinLongitude(double minLongitude) {
        this.minLongitude = minLongitude;
    }

    /**
     * On the first call with no list set, creates an empty list and keeps it, so items a caller
     * adds stay in this instance.
     */
    public List<AdvertisementLeftBottom> getLeftBottomAds() {
        if (leftBottomAds == null) {
            leftBottomAds = new ArrayList<>();
        }
        return leftBottomAds;
    }

    public void setMaxLongitude(double maxLongitude) {
        this.maxLongitude = maxLongitude;
    }

    /**
     * Creates an empty map and keeps it when none is set, so the result is never null.
     */
    public Map<String, Advertisement> getAdsByKey() {
        if (adsByKey == null) {
            adsByKey = new HashMap<>();
        }
        return adsByKey;
    }

    public void setMaxLatitude(double maxLatitude) {
        this.maxLatitude = maxLatitude;
    }

    public Map<String, FieldVisibility> getAltItemsByKey() {
        return altItemsByKey;
    }

    public void setBlockedSlots(List<BlockedSlot> blockedSlots) {
        this.blockedSlots = blockedSlots;
    }

    public Map<String, FieldVisibility> getItemsByKey() {
        return itemsByKey;
    }

    public void setOffers(List<OfferList> offerList) {
        DebugLogger.debug(getClass(), "OffersActivity setOffers : " + offerList);
        this.offerLists = offerList;
    }

    public List<MobileApplication> getMobileApplications() {
        return mobileApplications;
    }

    public void setOfferWallets(List<OfferWallet> offerWallets) {
        this.offerWallets = offerWallets;
    }

    public void replaceNotificationChannels(List<NotificationChannel> notificationChannels2) {
        this.notificationChannels = notificationChannels2;

    }

    public void setAdvertisements(List<Advertisement> advertisements) {
        this.advertisements = advertisements;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setBottomAds(List<AdvertisementLeftBottom> advertisementLeftBottoms) {
        this.bottomAds = advertisementLeftBottoms;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setPromos(List<Advertisementpromo> advertisementpromos) {
        this.promos = advertisementpromos;
    }

    /**
     * Requires setItemsByKey to have run; an unknown key gives null.
     */
    public FieldVisibility getItemByKey(String key) {
        return itemsByKey.get(key);
    }

    public void setEcpEnabled(boolean ecpEnabled) {
        this.ecpEnabled = ecpEnabled;
    }

    /**
     * Rebuilds the map from scratch, which drops keys that are not in the new list. A null list
     * leaves an empty map, and a repeated key keeps its last value.
     */
    public void setSettings(List<Setting> settings) {

        this.settings = new HashMap<>();
        if (settings != null) {

            for (Setting setting : settings) {
                this.settings.put(setting.getKey(), setting.getValue());
            }
        }

    }

    public List<FollowUsLink> getFollowUsLinks() {
        return followUsLinks;
    }

    public void setStaticPages(List<StaticPage> staticPages) {
        this.staticPages = staticPages;
    }

    public List<NotificationChannel> getNotificationChannels() {
        return notificationChannels;
    }

    public double getDefaultLatitude() {
        return defaultLatitude;
    }

    public double getDefaultLongitude() {
        return defaultLongitude;
    }

    public List<BlockedSlot> getBlockedSlots() {
        return blockedSlots;
    }

    public int getAdvertisementCount() {
        if (advertisements != null) {
            return advertisements.size();
        }
        return 1;
    }

    /**
     * The flag comes from the global_alignment_enabled setting, not from the ecpEnabled field.
     * When that setting is true, the list is rebuilt on every call as email then sms. When false,
     * a list built earlier is returned unchanged. Otherwise the list is built once by splitting
     * notification_options_rest on ";", so "email;sms;push" gives three items, or from "email"
     * alone when that setting is empty.
     */
    public List<LabelItem> getNotificationOptions() {

        boolean ecpEnabled = getBoolean(ConfigKey.global_alignment_enabled);
        DebugLogger.debug(getClass(), "ecpEnabled notificationOptions = " + notificationOptions);

        DebugLogger.debug(getClass(), "ecpEnabled ecpEnabled notificationOptions = " + ecpEnabled);

        if (notificationOptions == null && !ecpEnabled) {
            String defaultOptions = getSetting(ConfigKey.notification_options_rest);
            if (!TextUtils.isEmpty(defaultOptions)) {
                String[] values = defaultOptions.split(";");
                notificationOptions = new ArrayList<>();
                for (String value : values) {
                    LabelItem item = new LabelItem(FormatUtils.notificationTypeId(value), value);
                    notificationOptions.add(item);
                }
            } else {
                notificationOptions = new ArrayList<>();
                LabelItem item = new LabelItem(FormatUtils.notificationTypeId("email"), "email");
                notificationOptions.add(item);

            }

        } else if (ecpEnabled) {
            String defaultOptions = "email;sms";
            String[] values = defaultOptions.split(";");
            notificationOptions = new ArrayList<>();
            for (String value : values) {
                LabelItem item = new LabelItem(FormatUtils.notificationTypeId(value), value);
                notificationOptions.add(item);
            }
        }
        return notificationOptions;
    }

    public List<OfferList> getOffers() {
        return offerLists;
    }

    public List<OfferWallet> getOfferWallets() {
        return offerWallets;
    }

    public List<NotificationChannel> getNotificationChannelList() {
        return notificationChannels;
    }

    /**
     * The index is not checked, so an index outside the list makes List.get throw
     * IndexOutOfBoundsException.
     */
    public Advertisement getAdvertisement(int adIndex) {
        if (advertisements != null) {
            return advertisements.get(adIndex);
        } else {
            return null;
        }
    }

    /**
     * An unset or empty list gives null, but any other out-of-range index still throws from
     * List.get.
     */
    public AdvertisementLeftBottom getBottomAd(int adIndex) {
        if (bottomAds != null && bottomAds.size() > 0) {
            return bottomAds.get(adIndex);
        } else {
            return null;
        }
    }

    public Advertisementpromo getPromo(int adIndex) {
        if (promos != null) {
            return promos.get(adIndex);
        } else {
            return null;
        }
    }

    public static boolean getBoolean(ConfigKey key, boolean defaultValue) {
        return getBooleanOrDefault(key, defaultValue);
    }
}
