/*
 * Builds and shows the app's dialogs on top of an Activity: alert builders with an inflated custom
 * title and message, a login-required dialog that routes to the login or password-reset screens,
 * spinner progress dialogs, an info dialog, and a number picker that maps the chosen row to a
 * Calendar. Showing goes through showNonCancelable and then showWithButtonStyle, which restyles
 * the buttons only after show(). Most helpers are static. dismissProgress and
 * createDefaultProgressDialog are instance methods, reached through the lazily created shared
 * object from getInstance.
 */
package sg.com.brabera.mcdonalds.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import android.widget.NumberPicker;

import sg.com.brabera.mcdonalds.activity.customer.ForgetPasswordActivity;
import sg.com.brabera.mcdonalds.activity.customer.SSOLoginActivity;

/**
 * Convenience class for performing common functions on alert dialogs.
 */
public class DialogUtils {
    /**
     * This blocks outside taps only. Whether the back key can cancel depends on what the builder
     * set, as showInfoDialog does with setCancelable(false).
     */
    public static void showNonCancelable(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        DialogUtils.showWithButtonStyle(dialog);
    }

    /**
     * The builder is returned unshown so callers can still add buttons. The title layout supplies
     * the icon and title views, and a separate layout holds the message, replacing the standard
     * title and message areas.
     */
    public static AlertDialog.Builder buildTitledDialog(Activity activity, int themeId, int iconId, String title, String message) {
        AlertDialog.Builder builder = new TextAlertDialogBuilder(activity, themeId);
        LayoutInflater inflater = activity.getLayoutInflater();
        View lTitleView = inflater.inflate(res.LayoutIds.dialogTitle, null);
        ImageView lTitleIcon = lTitleView.findViewById(res.ViewIds.titleIcon);
        lTitleIcon.setImageResource(iconId);
        TextView lTitleText = lTitleView.findViewById(res.ViewIds.titleText);
        lTitleText.setText(title);
        builder.setCustomTitle(lTitleView);
        View lMessageView = inflater.inflate(res.LayoutIds.dialogMessage, null);
        TextView lMessageText = lMessageView.findViewById(res.ViewIds.messageText);
        lMessageText.setText(message);
        builder.setView(lMessageView);
        return builder;
    }

    public static AlertDialog.Builder createBuilder(Context tContext, int themeId) {
        return new TextAlertDialogBuilder(tContext, themeId);
    }

    /**
     * The dialog is returned without being shown, so the caller must call show(). Its content
     * comes entirely from the login-required layout, and the message goes into the title text
     * view.
     */
    public static Dialog showLoginRequiredDialog(Activity activity, int themeId, String message, String username) {
        AlertDialog.Builder builder = new TextAlertDialogBuilder(activity, themeId);

        final Dialog dialog = new Dialog(activity, themeId);
        dialog.setContentView(res.LayoutIds.loginRequiredDialog);

        TextView dlgTitle = dialog.findViewById(res.ViewIds.titleText);
        dlgTitle.setText(message);

        TextView signOut = dialog.findViewById(res.ViewIds.loginButton);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Finishing the current activity after starting login removes it from the back
                // stack, so pressing back from login does not return here.
                Intent intent = new Intent(activity, SSOLoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        TextView forgetPassword = dialog.findViewById(res.ViewIds.forgetPasswordButton);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(activity, ForgetPasswordActivity.class);
                // The username travels under the "EXTRA_USERNAME" key, which the reset screen must
                // read with the same key. The current activity stays open.
                intent.putExtra("EXTRA_USERNAME", username);
                activity.startActivity(intent);
            }
        });

        TextView notNow = dialog.findViewById(res.ViewIds.notNowButton);
        // Outside taps do not close the dialog. Back still does, since setCancelable is never
        // called and dialogs are cancelable by default.
        dialog.setCanceledOnTouchOutside(false);
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * This object is created on the first getInstance call and reused afterwards. It holds no
     * state of its own.
     */
    private static DialogUtils instance = null;

    public static DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }

        return instance;
    }

    /**
     * The title and message first take the default strings. Each is replaced by the caller's text
     * with the condensed font span only when that text is not blank, so null or whitespace-only
     * input keeps the default.
     */
    public static ProgressDialog createProgressDialog(Activity activity, String title, String msg, boolean cancelable, boolean isIndeterminate) {
        new ProgressDialog(activity, res.StyleIds.dialogTheme);
        ProgressDialog dialog = new ProgressDialog(activity, res.StyleIds.dialogTheme);

        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle(activity.getString(res.StringIds.progressTitle));
        if (!StringUtils.isBlank(title)) {
            dialog.setTitle(StringUtils.applyFontSpan(title, new FontSpan(activity, "fonts/RobotoCondensed-Regular.ttf")));
        }
        dialog.setMessage(activity.getString(res.StringIds.progressMessage));
        if (!StringUtils.isBlank(msg)) {
            dialog.setMessage(StringUtils.applyFontSpan(msg, new FontSpan(activity, "fonts/RobotoCondensed-Regular.ttf")));
        }
        dialog.setCancelable(cancelable);
        dialog.setIndeterminate(isIndeterminate);
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setIcon(res.DrawableIds.progressIcon);
        return dialog;
    }

    /**
     * show() must come first because getButton returns null until the dialog has been shown and
     * its buttons created. Each button is null-checked because a dialog may define only some of
     * the three.
     */
    public static void showWithButtonStyle(AlertDialog dialog) {
        dialog.show();

        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        if (btnPositive != null) {
            btnPositive.setBackgroundResource(res.DrawableIds.buttonBackground);
        }

        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        if (btnNegative != null) {
            btnNegative.setBackgroundResource(res.DrawableIds.buttonBackground);
        }

        Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        if (btnNeutral != null) {
            btnNeutral.setBackgroundResource(res.DrawableIds.buttonBackground);
        }
    }

    /**
     * This dialog closes only through its OK button: setCancelable(false) blocks the back key and
     * showNonCancelable blocks outside taps.
     */
    public static void showInfoDialog(final Activity activity) {
        AlertDialog.Builder builder = createBuilder(activity, res.StyleIds.dialogTheme);
        builder.setIcon(res.DrawableIds.infoIcon);
        builder.setCancelable(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(res.LayoutIds.infoDialog, null);
        builder.setTitle(activity.getString(res.StringIds.infoTitle));

        TextViewCustomFont lTextMsg = dialogView.findViewById(res.ViewIds.infoMessageText);
        // A boolean resource picks between the two message strings, so the text can differ per
        // resource configuration without code changes.
        if (activity.getResources().getBoolean(res.BoolIds.useAlternateInfoMessage)) {
            lTextMsg.setText(res.StringIds.infoMessageAlternate);
        } else {
            lTextMsg.setText(res.StringIds.infoMessage);
        }
        builder.setView(dialogView);
        builder.setNeutralButton(activity.getString(res.StringIds.okButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // The dialog is skipped when the activity is finishing, since it cannot be attached to a
        // window that is being torn down.
        if (!activity.isFinishing()) {
            showNonCancelable(builder);
        }
    }

    /**
     * Null is accepted, so callers can dismiss without checking whether a progress dialog was ever
     * created.
     */
    public void dismissProgress(ProgressDialog dialog) {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * This gives a progress dialog that the back key cannot cancel and that is not indeterminate.
     * The default title and message strings are passed in as the caller's text.
     */
    public ProgressDialog createDefaultProgressDialog(Activity activity) {
        return DialogUtils.createProgressDialog(activity, activity.getString(res.StringIds.progressTitle), activity.getString(res.StringIds.progressMessage), false, false);
    }

    /**
     * Alert dialog showing a scrolling NumberPicker whose row index selects an entry of the
     * Calendar list. The listener hears about a choice only through the button handled in onClick.
     */
    public static class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener {

        public interface OnValueSelectedListener {
            void onValueSelected(NumberPicker picker, Calendar calendar);
        }

        private final NumberPicker picker;
        private final OnValueSelectedListener listener;
        private final List<Calendar> calendars;

        /**
         * Row i shows displayedValues[i] and yields calendars.get(i). With three calendars the
         * picker runs from 0 to 2, so displayedValues needs at least three entries. This object
         * handles clicks for both buttons.
         */
        public NumberPickerDialog(Context context, int theme, OnValueSelectedListener listener, List<Calendar> calendars, String[] displayedValues) {
            super(context, theme);
            this.listener = listener;
            this.calendars = calendars;

            setButton(BUTTON_NEGATIVE, StringUtils.condensedFontText(context.getText(res.StringIds.okButton).toString()), this);
            setButton(BUTTON_POSITIVE, StringUtils.condensedFontText(context.getText(res.StringIds.cancelButton).toString()), this);
            setIcon(0);

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(res.LayoutIds.numberPickerDialog, null);
            setView(view);

            picker = view.findViewById(res.ViewIds.numberPicker);
            picker.setMinValue(0);
            picker.setMaxValue(calendars.size() - 1);
            picker.setDisplayedValues(displayedValues);
            // Blocking descendant focus keeps the picker's text field from taking focus, so no
            // keyboard opens and values change only by scrolling.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // With wrapping off, scrolling stops at the first and last calendar instead of looping
            // around.
            picker.setWrapSelectorWheel(false);
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The negative button carries the confirming label
            switch (which) {
                // Only this case reports a choice. The other button lets the dialog close with no
                // callback.
                case BUTTON_NEGATIVE:
                    notifySelection();
                    break;
            }
        }

        /**
         * Nothing happens when no listener was given. Clearing focus first commits any pending
         * edit in the picker before its value is read. That value is then used directly as the
         * index into calendars.
         */
        private void notifySelection() {
            if (listener != null) {
                picker.clearFocus();
                final int value = picker.getValue();
                listener.onValueSelected(picker, calendars.get(value));
            }
        }
    }

}
