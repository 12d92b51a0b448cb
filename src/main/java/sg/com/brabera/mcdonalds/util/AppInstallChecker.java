/*
 * Reports whether a package is installed by asking PackageManager for its info with no flags. A
 * lookup that succeeds means installed, and NameNotFoundException means not.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether an app is installed on the device.
 */
public final class AppInstallChecker {

    private AppInstallChecker() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
