package sg.com.brabera.mcdonalds.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import app.config.AppData;
import app.navigation.App;
import res.StringIds;

public class AnalyticsTrackers {
	public enum TrackerType {
		TRACKER_BRABERA_ALL, TRACKER_BRABERA_SPECIFIC, TRACKER_MARKET
	}
	/**
	 * Holds at most one tracker per type, filled lazily by initTrackers. Being static, the map is
	 * shared across all activities.
	 */
	static Map<TrackerType, o2.g_2> trackers = new HashMap<TrackerType, o2.g_2>();

	/**
	 * initTrackers runs on every screen so that a tracker whose id becomes available later is
	 * still added.
	 */
	public static void trackScreen(Activity activity) {
		initTrackers();
		for (o2.g_2 tracker :  trackers.values()) {
			sendScreenView(tracker, activity);
		}
	}
	
	private static void sendScreenView(o2.g_2 t, Activity activity){
		t.l(activity.getClass().getSimpleName());
        t.i(new o2.c_2().d());
	}

	public static void initTrackers() {
		// The market tracker needs loaded settings and a non-blank id. Otherwise its slot stays
		// empty and is tried again on the next call.
		if (trackers.get(TrackerType.TRACKER_MARKET) == null && AppData.getSettings() != null) {
			String trackingId = AppData.getSetting(MarketUtils.ConfigKey.analytics_tracker_id);
			if (!TextHelper.isBlank(trackingId)) {
				o2.b_2 analyticsManager = o2.b_2.i(App.getInstance());
				trackers.put(TrackerType.TRACKER_MARKET, analyticsManager.k(trackingId));
			}			
		}
		// The other two ids come from string resources, and a blank one leaves that tracker out.
		if (trackers.get(TrackerType.TRACKER_BRABERA_ALL) == null) {
			String trackingId = TextHelper.getStringRes(StringIds.allTrackerId);
			if (!TextHelper.isBlank(trackingId)) {
				o2.b_2 analyticsManager = o2.b_2.i(App.getInstance());
				trackers.put(TrackerType.TRACKER_BRABERA_ALL, analyticsManager.k(trackingId));
			}				
		}
		if (trackers.get(TrackerType.TRACKER_BRABERA_SPECIFIC) == null) {
			String trackingId = TextHelper.getStringRes(StringIds.specificTrackerId);
			if (!TextHelper.isBlank(trackingId)) {
				o2.b_2 analyticsManager = o2.b_2.i(App.getInstance());
				trackers.put(TrackerType.TRACKER_BRABERA_SPECIFIC, analyticsManager.k(trackingId));
			}				
		}
	}
}
