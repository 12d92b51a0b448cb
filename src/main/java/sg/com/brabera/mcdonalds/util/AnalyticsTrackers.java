/*
 * Keeps up to three Google Analytics trackers, one per TrackerType, in a static map and sends a
 * screen view for an activity to each of them. trackScreen calls initTrackers first, which fills
 * each empty slot from its tracking id: the market id comes from AppData settings and the other
 * two come from string resources. A slot stays empty while its id is blank or its settings are not
 * loaded, and it is retried on the next call.
 */
package sg.com.brabera.mcdonalds.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.config.AppData;
import app.navigation.App;
import res.StringIds;

public class AnalyticsTrackers {
	public enum TrackerType {
		TRACKER_BRABERA_ALL, TRACKER_BRABERA_SPECIFIC, TRACKER_MARKET
	}
	/**
	 * Entries are only added, never replaced, so each tracker is created once and then reused.
	 */
	static Map<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	public static void trackScreen(Activity activity) {
		initTrackers();
		for (Tracker tracker :  trackers.values()) {
			sendScreenView(tracker, activity);
		}
	}
	
	private static void sendScreenView(Tracker t, Activity activity){
		// The screen name is the activity's simple class name, so activities with the same simple
		// name in different packages report as one screen.
		t.setScreenName(activity.getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void initTrackers() {
		if (trackers.get(TrackerType.TRACKER_MARKET) == null && AppData.getSettings() != null) {
			String trackingId = AppData.getSetting(MarketUtils.ConfigKey.analytics_tracker_id);
			if (!StringUtils.isBlank(trackingId)) {
				GoogleAnalytics analyticsManager = GoogleAnalytics.getInstance(App.getInstance());
				trackers.put(TrackerType.TRACKER_MARKET, analyticsManager.newTracker(trackingId));
			}			
		}
		if (trackers.get(TrackerType.TRACKER_BRABERA_ALL) == null) {
			String trackingId = StringUtils.getStringRes(StringIds.allTrackerId);
			if (!StringUtils.isBlank(trackingId)) {
				GoogleAnalytics analyticsManager = GoogleAnalytics.getInstance(App.getInstance());
				trackers.put(TrackerType.TRACKER_BRABERA_ALL, analyticsManager.newTracker(trackingId));
			}				
		}
		if (trackers.get(TrackerType.TRACKER_BRABERA_SPECIFIC) == null) {
			String trackingId = StringUtils.getStringRes(StringIds.specificTrackerId);
			if (!StringUtils.isBlank(trackingId)) {
				GoogleAnalytics analyticsManager = GoogleAnalytics.getInstance(App.getInstance());
				trackers.put(TrackerType.TRACKER_BRABERA_SPECIFIC, analyticsManager.newTracker(trackingId));
			}				
		}
	}
}
