/*
 * Plain data holder describing an app by name, type, image and package name, each with a getter
 * and setter and no checks.
 */
package sg.com.brabera.wos.rests.v2.data;

/**
 * A companion app of the apps list, found on the phone by its package name.
 */
public class MobileApplication {
    private String appName;
    private String appType;
    private String image;
    /**
     * A package name of this form can be passed to AppInstallChecker.isAppInstalled to test
     * whether the app is on the device.
     */
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public String getAppType() {
        return appType;
    }

    public String getImage() {
        return image;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
