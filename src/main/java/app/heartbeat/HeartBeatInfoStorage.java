package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when each heartbeat was last sent, so that each one is due at most once a day.
 */
class HeartBeatInfoStorage {
    private static final String PREFERENCES_NAME = "heartbeat-information";
    private static final String GLOBAL = "global-heartbeat";
    private static final long HEARTBEAT_INTERVAL = 24 * 60 * 60 * 1000L;

    private static HeartBeatInfoStorage instance;

    private final SharedPreferences preferences;

    private HeartBeatInfoStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static synchronized HeartBeatInfoStorage getInstance(Context context) {
        if (instance == null) {
            instance = new HeartBeatInfoStorage(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True when the tag has never been sent or was last sent a day or more before the given time;
     * the time is then stored as its last sending.
     */
    synchronized boolean shouldSendSdkHeartBeat(String heartBeatTag, long timeMillis) {
        if (preferences.contains(heartBeatTag) && timeMillis - preferences.getLong(heartBeatTag, 0) < HEARTBEAT_INTERVAL) {
            return false;
        }
        preferences.edit().putLong(heartBeatTag, timeMillis).apply();
        return true;
    }

    synchronized boolean shouldSendGlobalHeartBeat(long timeMillis) {
        return shouldSendSdkHeartBeat(GLOBAL, timeMillis);
    }
}
