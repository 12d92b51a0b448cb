package sg.com.brabera.mcdonalds.activity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.api.ApiException;
import app.navigation.App;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;
import app.tasks.AppStartupTask;
import app.tasks.ProgressDialogTask;
import res.LayoutIds;
import res.StringIds;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.StringUtils;

/**
 * The launcher screen. It runs start-up (configuration, settings, maintenance zones, ads, auto-login,
 * version check) and then goes home, to the terms on first install where the configuration asks for
 * them, or to the maintenance screens. It is a plain activity: the app's own screens send the user
 * back here until start-up has completed.
 */
public class StartupActivity extends Activity {
    private static final String TERMS_ACCEPTANCE = ".activity.customer.TOUAcceptanceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.startup);

        ProgressDialogTask<Void> callback = new ProgressDialogTask<Void>(this) {
            @Override
            protected void onResult(Throwable error, Void result) {
                if (error == null) {
                    openNextScreen();
                } else {
                    showStartupError(error);
                }
            }
        };
        TaskRunner.execute(new AppStartupTask(callback, this));
    }

    /**
     * Home, or first the terms when the configuration shows them on first install and they have not
     * been accepted yet.
     */
    private void openNextScreen() {
        String showTerms = ConfigManager.getPropertyByKey(ConfigManager.PropertyKey.show_t_and_c_on_app_first_install);
        String termsShown = PreferenceStore.getStringOrDefault(PreferenceStore.PrefKey.shown_t_and_c_on_app_first_install, "FALSE");
        Intent intent;
        if ("TRUE".equals(showTerms) && !"TRUE".equals(termsShown)) {
            intent = new Intent().setClassName(this, getPackageName() + TERMS_ACCEPTANCE);
            intent.putExtra(ParamKey.NEXT_ACTIVITY.name(), App.getHomeActivityClass());
        } else {
            intent = new Intent(this, App.getHomeActivityClass());
        }
        startActivity(intent);
        finish();
    }

    private void showStartupError(Throwable error) {
        int code = error instanceof ApiException ? ((ApiException) error).getCode() : ResultCode.FAILURE.getCode();
        if (code == ResultCode.MAINTENANCE_FULL_SYSTEM.getCode()) {
            IntentLauncher.openMaintenance(this);
            return;
        }
        if (code == ResultCode.MAINTENANCE_FULL_SYSTEM_COMPLETE.getCode()) {
            IntentLauncher.openMaintenanceComplete(this);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(StringUtils.getErrorText(error))
                .setCancelable(false);
        if (code == ResultCode.APP_IS_OUTDATED.getCode()) {
            // An outdated app cannot go on; the user can only close it.
            builder.setPositiveButton(StringIds.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            builder.setPositiveButton(StringIds.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    App.restartToStartup(StartupActivity.this);
                }
            });
        }
        builder.show();
    }
}
