/*
 * Full-screen helper that works with window flags only and keeps its own visible flag, notifying
 * the listener on each hide or show call.
 */
package sg.com.brabera.mcdonalds.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class LegacyFullScreenHelper extends FullScreenHelper
{
    /**
     * Starts true and is changed only by hide and show, never by reading the window flags.
     */
    private boolean visible = true;

    protected LegacyFullScreenHelper(Activity activity, View view, int flags)
    {
        super(activity, view, flags);
    }

    @Override
    public void init()
    {
        // Without helper flag 0x1 the window is laid out over the whole screen
        if ((flags & 1) == 0)
        {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void hide()
    {
        // Helper flag 0x2 switches the window to full screen while hidden
        if ((flags & 2) != 0)
        {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The listener runs before visible changes, so isVisible still returns the old state
        // inside the callback.
        listener.onVisibilityChanged(false);
        visible = false;
    }

    @Override
    public void show()
    {
        if ((flags & 2) != 0)
        {
            // Clears only FLAG_FULLSCREEN, using it as the mask and 0 as the value.
            activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        listener.onVisibilityChanged(true);
        visible = true;
    }

    @Override
    public boolean isVisible()
    {
        return visible;
    }
}
