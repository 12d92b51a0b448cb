/*
 * Resends a password-reset email to an address passed in the launching intent. initContent obtains
 * a ResetPasswordViewModel, stores the EMAIL_ADDRESS extra or an empty string, and creates a
 * progress dialog. It then subscribes to the view model's reset result and wires the resend
 * button. Each click calls resetPassword with the stored email. Results come back as Resource
 * updates: a loading state shows the dialog, while an error or a response hides it and shows a
 * toast.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import app.api.ApiException;

import app.config.AppData;

import app.data.Resource;

import app.navigation.AppActivity;
import app.navigation.IntentLauncher;

import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import kotlin.jvm.internal.Intrinsics;

import app.viewmodel.ResetPasswordViewModel;

import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

public final class SSOForgotPasswordResendActivity extends AppActivity {

    /**
     * Set through setEmail, which rejects null; getEmail throws if this is read before initContent
     * has set it.
     */
    public String email;

    /**
     * The local variable in initContent shadows this field; setViewModel is what assigns the
     * field.
     */
    public ResetPasswordViewModel mViewModel;

    private ProgressDialog progressDialog = null;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.sso_forgot_password_resend);

        // A ViewModelProvider scoped to this activity returns the same view model instance across
        // configuration changes.
        final ResetPasswordViewModel mViewModel = new ViewModelProvider(this).get(ResetPasswordViewModel.class);
        Intrinsics.checkNotNullExpressionValue(mViewModel, "ViewModelProvider(this@S\u2026ordViewModel::class.java)");
        setViewModel(mViewModel);

        final Intent intent = getIntent();
        // The empty-string fallback keeps setEmail's non-null check from throwing when the extra
        // is absent.
        String address = "";
        if (intent != null) {
            String extra = intent.getStringExtra(MarketUtils.ParamKey.EMAIL_ADDRESS.name());
            if (extra != null) {
                address = extra;
            }
        }
        setEmail(address);
        android.app.ActionBar mActionBar = getActionBar();
        if (mActionBar != null)
            mActionBar.setDisplayHomeAsUpEnabled(true);

        // Clearing only DISPLAY_SHOW_HOME hides the home icon and keeps the up arrow enabled
        // above.
        mActionBar = getActionBar();
        if (mActionBar != null)
            mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        // One dialog is created here and reused for every loading state.
        progressDialog = DialogUtils.getInstance().createDefaultProgressDialog(this);
        // This must run after setViewModel, because getViewModel throws while the field is still
        // null.
        observeViewModel();
        findViewById(ViewIds.resend_button).setOnClickListener(view -> onResendClicked(this, view));
        AppData.getInteger(MarketUtils.ConfigKey.market_id);

    }

    /**
     * Dismissal is skipped while the activity is finishing.
     */
    public final void hideProgress() {
        if (!this.isFinishing())
            DialogUtils.getInstance().dismissProgress(this.progressDialog);

    }

    @Override
    protected void onResumeContent() {
        //nothing to do here
    }

    public final ProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

    /**
     * A null email triggers Intrinsics' uninitialized-property exception instead of returning
     * null.
     */
    public final String getEmail() {
        String value = this.email;
        if (value != null)
            return value;
        else {
            Intrinsics.throwUninitializedPropertyAccessException("email");
            return null;
        }
    }

    public final ResetPasswordViewModel getViewModel() {
        ResetPasswordViewModel value = this.mViewModel;
        if (value != null)
            return value;
        else {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            return null;
        }
    }

    /**
     * A static helper that receives the activity explicitly; a click sends a reset request for the
     * stored email.
     */
    private static final void onResendClicked(SSOForgotPasswordResendActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.getViewModel().resetPassword(activity.getEmail());
    }

    /**
     * The loading, error and data checks are independent, so every one that applies to a resource
     * runs, in that order.
     */
    private static final void onResetResult(SSOForgotPasswordResendActivity activity, Resource resource) {
        Intrinsics.checkNotNullParameter(activity, "this$0");

        if (resource.isLoading()) {
            ProgressDialog dialog = activity.getProgressDialog();
            if (dialog != null)
                dialog.show();

        }

        Throwable t = resource.getError();
        if (t != null) {
            // The general error text is the default, and it is replaced by the exception's own
            // text only for an ApiException.
            String error2 = activity.getResources().getString(StringIds.error_general);
            Intrinsics.checkNotNullExpressionValue(error2, "this@SSOForgotPasswordRe\u2026g(R.string.error_general)");
            if (t instanceof ApiException) {
                error2 = StringUtils.getErrorText(t);
                Intrinsics.checkNotNullExpressionValue(error2, "getErrorMessage(it)");
            }

            activity.hideProgress();
            Toast.makeText(activity.getApplicationContext(), (CharSequence)error2, Toast.LENGTH_LONG).show();
        }

        // Any non-null data counts as success; the response content is not examined.
        final GenericResponse response = (GenericResponse) resource.getData();
        if (response != null) {
            activity.hideProgress();
            Toast.makeText(activity.getApplicationContext(), (CharSequence) activity.getResources().getString(StringIds.reset_email_sent), Toast.LENGTH_LONG).show();

        }

    }

    public final void observeViewModel() {
        // The observer is tied to this activity's lifecycle, and each call registers a further
        // observer.
        this.getViewModel().getResetResult().observe(this, (resource) -> {
            onResetResult(this, resource);
        });
    }

    public final void setEmail(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.email = value;
    }

    public final void setViewModel(ResetPasswordViewModel value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.mViewModel = value;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = this.getMenuInflater();
        // The menu is inflated from home_menu, and its action_home item is made visible when
        // present.
        inflater.inflate(MenuIds.home_menu, menu);
        MenuItem item;
        if (menu != null)
            item = menu.findItem(ViewIds.action_home);
        else
            item = null;

        if (item != null)
            item.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home action restarts the home screen, while the up arrow only finishes this
        // activity, returning to the previous screen.
        if (item.getItemId() == ViewIds.action_home) {
            IntentLauncher.restartHome(this);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Re-reads the EMAIL_ADDRESS extra, stores it and subscribes again; it does not itself send a
     * request.
     */
    public final void resendMail(View v) {

        Intrinsics.checkNotNullParameter(v, "v");
        final Intent intent = getIntent();
        String address = "";
        if (intent != null) {
            String extra = intent.getStringExtra(MarketUtils.ParamKey.EMAIL_ADDRESS.name());
            if (extra != null) {
                address = extra;
            }
        }
        this.setEmail(address);
        this.observeViewModel();
    }

}
