package app.navigation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import address.format.CustomerService;
import app.config.AppData;
import res.ArrayResIds;
import res.StringIds;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;

/**
 * The application: process-wide state (foreground flag, the activity on screen, analytics) and
 * the ways back to the start-up screen. The screens named here by class name are looked up in the
 * app's own package.
 */
public class App extends Application {
    private static final String STARTUP_ACTIVITY = ".activity.home.StartupActivity";
    private static final String HOME_ACTIVITY = ".activity.home.HomePagerHalfScreenActivity";
    private static final String POPUP_ALERT_ACTIVITY = ".app.PopupAlertActivity";

    private static App instance;
    private static volatile boolean foreground;
    private static volatile boolean gdprOptinsAsked;
    private static Activity currentActivity;

    private FirebaseAnalytics analytics;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferenceStore.setPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        FieldValidator.initialize(this);
        analytics = FirebaseAnalytics.getInstance(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                if (gdprOptinsAsked && CustomerService.getInstance().isLoggedIn()) {
                    gdprOptinsAsked = false;
                    showPopupAlert("gdprUpdate", null, false);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * True once start-up has completed; screens opened while it is false go back to start-up.
     */
    public static boolean isForeground() {
        return foreground;
    }

    public static void setForeground(boolean foreground) {
        App.foreground = foreground;
    }

    /**
     * The activity last resumed, until it is destroyed.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getCountry() {
        return getString(StringIds.app_country);
    }

    /**
     * Language codes, the first being the default.
     */
    public String[] getSupportedLanguages() {
        return getResources().getStringArray(ArrayResIds.supported_languages);
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLogger.error(App.class, "No package info", e);
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    public static Integer getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionCode;
    }

    private static String className(String name) {
        return instance.getPackageName() + name;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getHomeActivityClass() {
        try {
            return (Class<? extends Activity>) Class.forName(className(HOME_ACTIVITY));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app again from its start-up screen, on a new task.
     */
    public static void restartToStartup(Activity activity) {
        setForeground(false);
        Intent intent = new Intent().setClassName(activity, className(STARTUP_ACTIVITY));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The server asks the customer for the privacy opt-ins: their popup opens over the next screen
     * that shows with the customer logged in.
     */
    public static void askForGdprOptins() {
        gdprOptinsAsked = true;
    }

    /**
     * Shows an alert over whatever is on screen; with goHome its OK button restarts the app.
     */
    public static void showPopupAlert(String title, String message, boolean goHome) {
        Intent intent = new Intent().setClassName(instance, className(POPUP_ALERT_ACTIVITY));
        intent.putExtra("TITLE", title);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("GO_HOME", goHome);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
    }

    /**
     * The server names the current set of static images by a uid; when it changes, the images
     * cached on disk and in memory are dropped so that they are loaded again.
     */
    public static void clearImageCacheOnUidChange() {
        String uid = AppData.getSetting(ConfigKey.static_uid);
        if (uid == null || uid.equals(PreferenceStore.getPlainStringFromAppPrefs(PrefKey.static_uid))) {
            return;
        }
        deleteFiles(new File(instance.getFilesDir(), "imgs"));
        deleteFiles(new File(instance.getCacheDir(), "imgs"));
        BitmapCache.getInstance().clear();
        PreferenceStore.saveStringToAppPrefs(PrefKey.static_uid, uid);
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
