/*
 * Hides and shows system bars by setting system UI visibility flags on the view, and learns the
 * result from the system callback, which updates visible2 and the listener.
 */
package sg.com.brabera.mcdonalds.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Drives visibility through system UI flags. State changes only when the system reports them, so
 * init() must run before hide/show have any visible effect.
 */
@TargetApi(11)
public class ImmersiveFullScreenHelper extends LegacyFullScreenHelper
{
    /**
     * Kept apart from the private visible flag of LegacyFullScreenHelper, which these overrides
     * never touch.
     */
    private boolean visible2 = true;

    /**
     * Bits whose presence in a reported visibility means the chrome is hidden.
     */
    private int flagMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    private int showFlags = 0;
    private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    private View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener()
    {
        @Override
        public void onSystemUiVisibilityChange(int visibility)
        {
            // Keep the helper state in sync with changes of the system UI
            if ((visibility & flagMask) != 0)
            {
                // Before Jelly Bean the action bar and the window fullscreen flag are switched by
                // hand here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                {
                    activity.getActionBar().hide();
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                listener.onVisibilityChanged(false);
                visible2 = false;
            }
            else
            {
                // Reapplying showFlags clears any remaining hide bits once the system reveals the
                // bars.
                view.setSystemUiVisibility(showFlags);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                {
                    activity.getActionBar().show();
                    activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                listener.onVisibilityChanged(true);
                visible2 = true;
            }
        }
    };

    protected ImmersiveFullScreenHelper(Activity activity, View view, int flags)
    {
        super(activity, view, flags);

        // Helper bit 2 lays content under the status bar and hides that bar on hide().
        if ((this.flags & 2) != 0)
        {
            this.showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            this.hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // Mask 6 matches bit 2 or bit 4, so flags 2 alone also hides navigation; with flags 2 the
        // flagMask becomes LOW_PROFILE plus HIDE_NAVIGATION.
        if ((this.flags & 6) != 0)
        {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            this.flagMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void init()
    {
        view.setOnSystemUiVisibilityChangeListener(systemUiListener);
    }

    @Override
    public void hide()
    {
        // isVisible stays true until the system reports the new flags to systemUiListener.
        view.setSystemUiVisibility(hideFlags);
    }

    @Override
    public void show()
    {
        view.setSystemUiVisibility(showFlags);
    }

    @Override
    public boolean isVisible()
    {
        return visible2;
    }
}
