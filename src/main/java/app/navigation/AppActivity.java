package app.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens. The content hooks run only while the app is in the foreground, that
 * is once start-up has completed; otherwise the user is sent back to start-up.
 */
public abstract class AppActivity extends FragmentActivity {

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
        if (App.isForeground()) {
            onResumeContent();
        } else {
            App.restartToStartup(this);
        }
    }

    protected void initContent(Bundle savedInstanceState) {
    }

    /**
     * Runs on every resume; by default it refreshes the content.
     */
    protected void onResumeContent() {
        refreshContent();
    }

    protected void refreshContent() {
    }

    /**
     * Hides the soft keyboard if a view currently has focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void dismissKeyboard(View view) {
        hideKeyboard();
    }
}
