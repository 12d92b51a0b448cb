/*
 * Checks whether another app is installed and opens it when the system gives a launch intent for
 * its package, or else opens its store page. Callers pass a MobileApplication to isAppInstalled
 * but a bare package name to launchApp.
 */
package address.format;

import android.app.Activity;
import android.content.Intent;

import app.navigation.App;
import app.navigation.IntentLauncher;
import sg.com.brabera.mcdonalds.util.AppInstallChecker;
import sg.com.brabera.wos.rests.v2.data.MobileApplication;

/**
 * Opens one of the company's other apps: the app itself when installed, else its store page.
 */
public final class AppLauncher {

    /**
     * The package name is appended as is: package "com.example.app" gives this prefix followed by
     * "com.example.app".
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    private AppLauncher() {
    }

    public static Boolean isAppInstalled(MobileApplication application) {
        // Uses the application-wide context from App, so no activity is needed for the check.
        return AppInstallChecker.isAppInstalled(App.getInstance(), application.getPackageName());
    }

    public static void launchApp(Activity activity, String packageName) {
        // The package manager returns null when the package is not installed or has no launchable
        // activity; both cases fall through to the store page.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            IntentLauncher.openUrlAndFinish(activity, STORE_PAGE + packageName, false);
        }
    }
}
