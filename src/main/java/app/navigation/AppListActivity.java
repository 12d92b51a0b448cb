/*
 * Gives list screens the foreground check: onCreate and onResume are final and call initContent or
 * onResumeContent only while App.isForeground() holds, otherwise App.restartToStartup.
 */
package app.navigation;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * The list screens' base, with the same foreground rule as AppActivity.
 */
public abstract class AppListActivity extends ListActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.isForeground()) {
            initContent(savedInstanceState);
        } else {
            App.restartToStartup(this);
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // The check runs on every resume, not just at creation, so a screen coming back from the
        // back stack also goes to start-up when the app is not in the foreground.
        if (App.isForeground()) {
            onResumeContent();
        } else {
            App.restartToStartup(this);
        }
    }

    protected void initContent(Bundle savedInstanceState) {
    }

    protected void onResumeContent() {
    }
}
