/*
 * Shows a dialog listing test servers from an array resource, titled with the saved choice;
 * picking an entry logs the customer out, wipes stored preferences, saves the new index and
 * restarts the app.
 */
package sg.com.brabera.mcdonalds.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import address.format.CustomerService;
import app.navigation.App;
import res.ArrayResIds;
import res.StyleIds;

public class TestServerDialog {

    public static void showTestServerDialog(final Activity activity) {
        final String[] list = activity.getResources().getStringArray(ArrayResIds.test_servers);
        final int selected = PreferenceStore.getInt(PreferenceStore.PrefKey.selected_test_server);

        AlertDialog.Builder builder = DialogUtils.createBuilder(activity, StyleIds.dialog_style);
        builder.setTitle("Current : " + list[selected]);
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                CustomerService.getInstance().logout();
                PreferenceStore.clearAll();
                // Must come after clearAll, which would otherwise erase the new selection before
                // the restart reads it.
                PreferenceStore.setInt(PreferenceStore.PrefKey.selected_test_server, item);
                App.restartToStartup(activity);
            }
        });

        DialogUtils.showNonCancelable(builder);

    }

}
