/*
 * Abstract base for hiding and showing system chrome around a view, with a factory that returns
 * ImmersiveFullScreenHelper on API 11 and above and LegacyFullScreenHelper otherwise. Subclasses
 * read the flags bitmask, report changes through the listener and answer isVisible, which toggle
 * uses to pick hide or show.
 */
package sg.com.brabera.mcdonalds.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class FullScreenHelper
{
    protected Activity activity;

    protected View view;

    protected int flags = 0;

    /**
     * Shared do-nothing listener, so listener is never null and subclasses call it without checks.
     */
    private static OnVisibilityChangeListener noOpListener = new OnVisibilityChangeListener()
    {
        @Override
        public void onVisibilityChanged(boolean visible)
        {
        }
    };

    protected OnVisibilityChangeListener listener = noOpListener;

    public interface OnVisibilityChangeListener
    {
        void onVisibilityChanged(boolean visible);
    }

    protected FullScreenHelper(Activity activity, View view, int flags)
    {
        this.activity = activity;
        this.view = view;
        this.flags = flags;
    }

    public static FullScreenHelper create(Activity activity, View view, int flags)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            return new ImmersiveFullScreenHelper(activity, view, flags);
        }
        else
        {
            return new LegacyFullScreenHelper(activity, view, flags);
        }
    }

    public void setListener(OnVisibilityChangeListener listener)
    {
        // Passing null restores the no-op listener instead of storing null.
        this.listener = listener == null ? noOpListener : listener;
    }

    public abstract void init();

    public abstract void hide();

    public abstract void show();

    public abstract boolean isVisible();

    public void toggle()
    {
        if (isVisible())
        {
            this.hide();
        }
        else
        {
            this.show();
        }
    }
}
