package app.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.api.ImageTarget;
import app.config.AppData;
import app.tasks.LoadConfigTask;
import app.tasks.ProgressDialogTask;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.StringUtils;

/**
 * A screen whose form is guarded by a captcha: it loads one from the server into its captcha view and
 * keeps it, so that the answer typed can be sent with the captcha's hash.
 */
public abstract class CaptchaActivity extends AppActivity {

    private ImageTarget.ImageTargetState captchaState;

    /** Whether the form shows a captcha; the feedback form's setting unless a screen says otherwise. */
    public boolean refreshCaptchaEnabled() {
        return AppData.getBoolean(ConfigKey.captcha_feedback_enabled_rest);
    }

    public ImageTarget.ImageTargetState getCaptchaState() {
        return captchaState;
    }

    /**
     * Loads a new captcha in place of the given one and shows its image in the view (an image view, or
     * the first one inside it); does nothing when the captcha is off.
     */
    public void loadCaptcha(final View captchaView, boolean enabled, ImageTarget.ImageTargetState previous) {
        if (!enabled) {
            return;
        }
        captchaState = null;
        TaskRunner.execute(new LoadConfigTask(new ProgressDialogTask<ImageTarget.ImageTargetState>(this, false) {
            @Override
            protected void onResult(Throwable error, ImageTarget.ImageTargetState state) {
                if (error != null) {
                    Toast.makeText(CaptchaActivity.this, StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                    return;
                }
                captchaState = state;
                ImageView image = findImage(captchaView);
                if (image != null) {
                    image.setImageBitmap(state.getBitmap());
                }
            }
        }));
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
