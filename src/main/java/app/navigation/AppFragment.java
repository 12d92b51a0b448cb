package app.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the pager fragments, with the foreground rule of AppActivity: the content hook runs
 * only while the app is in the foreground, and a resume outside it goes back to start-up.
 */
public abstract class AppFragment extends Fragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.isForeground()) {
            onAppCreated(savedInstanceState);
        }
    }

    /**
     * While the host activity is finishing, no content view is built.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!getActivity().isFinishing()) {
            return createContentView(inflater, container, savedInstanceState);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (App.isForeground()) {
            onResumeContent();
        } else {
            App.restartToStartup(getActivity());
        }
    }

    public void onAppCreated(Bundle savedInstanceState) {
    }

    protected void onResumeContent() {
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
