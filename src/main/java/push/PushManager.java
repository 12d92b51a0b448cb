package push;

import android.app.Activity;

import app.api.RestClient;
import sg.com.brabera.mcdonalds.util.DebugLogger;

/**
 * Push notifications: the device's push token is registered with the app's server. The push service
 * itself is a device service that this build has none of, so push is never available here.
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public static boolean isPushAvailable(Activity activity) {
        return false;
    }

    public void registerToken(String token) {
        try {
            RestClient.call("registerPushToken", Void.class, "token", token);
        } catch (Exception e) {
            DebugLogger.error(PushManager.class, "Push token not registered", e);
        }
    }

    public static boolean isEnabled() {
        return isPushAvailable(null);
    }

    public void register(String token) {
        registerToken(token);
    }
}
