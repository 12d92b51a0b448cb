/*
 * Keeps the server's settings, maintenance zones, advertisements, left-bottom advertisements and
 * follow-us links in static fields. Each getter loads its list on first use, or again whenever the
 * caller passes refresh as true, and otherwise returns the list it already holds. All getters are
 * static synchronized on the class, so only one of them runs at a time. A fetch that throws
 * ApiException stops before the field is assigned, so the list cached earlier stays in place.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;

import sg.com.brabera.mcdonalds.util.MarketUtils.MaintenanceType;
import sg.com.brabera.wos.rests.v2.data.FollowUsLink;
import sg.com.brabera.wos.rests.v2.data.Setting;
import sg.com.brabera.wos.rests.v2.data.business.Advertisement;
import sg.com.brabera.wos.rests.v2.data.business.AdvertisementLeftBottom;

/**
 * The server's settings, maintenance zones, advertisements and follow-us links, each fetched once and
 * kept until a call asks to refresh it.
 */
public final class MaintenanceCache {

    /**
     * The messages of the zones under maintenance, filled by {@link #getZones(boolean)}.
     */
    public static List<MaintenanceInfo> maintenanceInfos = new ArrayList<>();

    /**
     * Null means not yet loaded. RestClient.callForList gives null when the server's result is
     * null, so such a list stays null and is fetched again on the next call.
     */
    private static List<Setting> settings;
    private static List<MaintenanceType> zones;
    private static List<Advertisement> advertisements;
    private static List<AdvertisementLeftBottom> leftBottomAdvertisements;
    private static List<FollowUsLink> followUsLinks;

    private MaintenanceCache() {
    }

    public static synchronized List<Setting> getSettings(boolean refresh) throws ApiException {
        if (refresh || settings == null) {
            settings = RestClient.callForList("getSettings", Setting.class);
        }
        return settings;
    }

    /**
     * Fetches the zones with their messages, then keeps the messages in maintenanceInfos and each
     * one's zone, in the server's order, in zones. Both fields are assigned only after the loop,
     * so a fetch that throws leaves the earlier pair unchanged.
     */
    public static synchronized List<MaintenanceType> getZones(boolean refresh) throws ApiException {
        if (refresh || zones == null) {
            List<MaintenanceInfo> infos = RestClient.callForList("getMaintenanceZones", MaintenanceInfo.class);
            List<MaintenanceType> types = new ArrayList<>();
            for (MaintenanceInfo info : infos) {
                types.add(info.getZone());
            }
            maintenanceInfos = infos;
            zones = types;
        }
        return zones;
    }

    public static synchronized List<Advertisement> getAdvertisements(boolean refresh) throws ApiException {
        if (refresh || advertisements == null) {
            advertisements = RestClient.callForList("getAdvertisements", Advertisement.class);
        }
        return advertisements;
    }

    public static synchronized List<AdvertisementLeftBottom> getLeftBottomAdvertisements(boolean refresh) throws ApiException {
        if (refresh || leftBottomAdvertisements == null) {
            leftBottomAdvertisements = RestClient.callForList("getLeftBottomAdvertisements", AdvertisementLeftBottom.class);
        }
        return leftBottomAdvertisements;
    }

    public static synchronized List<FollowUsLink> getFollowUsLinks(boolean refresh) throws ApiException {
        if (refresh || followUsLinks == null) {
            followUsLinks = RestClient.callForList("getFollowUsLinks", FollowUsLink.class);
        }
        return followUsLinks;
    }

    /**
     * A zone under maintenance with its message (field 1, HTML), instructions (field 2) and footer
     * (field 3).
     */
    public static class MaintenanceInfo {
        /**
         * Jackson fills these through the setters from the JSON properties zone, field_1, field_2
         * and field_3, so the names must stay as written; RestClient's mapper ignores unknown
         * properties.
         */
        private MaintenanceType zone;
        private String field_1;
        private String field_2;
        private String field_3;

        public MaintenanceType getZone() {
            return zone;
        }

        public void setZone(MaintenanceType zone) {
            this.zone = zone;
        }

        public String getField_1() {
            return field_1;
        }

        public void setField_1(String field_1) {
            this.field_1 = field_1;
        }

        public String getField_2() {
            return field_2;
        }

        public void setField_2(String field_2) {
            this.field_2 = field_2;
        }

        public String getField_3() {
            return field_3;
        }

        public void setField_3(String field_3) {
            this.field_3 = field_3;
        }
    }
}
