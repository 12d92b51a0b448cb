/*
 * Asks the customer to accept the terms and conditions before continuing. initContent looks up the
 * TNC static page and shows it at once, or first runs LocaleSetupTask and looks again.
 * showTermsPage binds the page button and picks one of two agree handlers. In first-install mode
 * the agree handler only records a local flag and moves on. Otherwise it stamps an acceptance date
 * on the session's CustomerInfo and sends it with UpdateCustomerTask. openNextActivity starts the
 * class named in the NEXT_ACTIVITY extra; leaving through back or the up arrow logs the customer
 * out.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import app.config.AppData;
import app.config.CustomerSession;

import app.navigation.App;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;

import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import app.tasks.LocaleSetupTask;
import app.tasks.ProgressDialogTask;
import app.tasks.UpdateCustomerTask;

import address.format.CustomerService;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.StaticPageType;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.StaticPage;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;

public class TOUAcceptanceActivity extends AppActivity {

    /**
     * open the next activity
     */
    private void openNextActivity() {
        // NEXT_ACTIVITY carries a Class. When it is absent, no activity is started and this one
        // just finishes, uncovering the screen below it.
        Intent intent = getIntent();
        Class nextActivity = (Class) intent
                .getSerializableExtra(ParamKey.NEXT_ACTIVITY.name());
        if (nextActivity != null) {
            startActivity(new Intent(this, nextActivity));
        }
        finish();

    }

    /**
     * show the T&C page
     *
     * @param page
     */
    private void showTermsPage(final StaticPage page) {
        // The page button shows the page description and opens the about page for the page code.
        Button btnPage = (Button) findViewById(ViewIds.terms_page_button);
        btnPage.setText(page.getDescription());
        btnPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentLauncher.openAboutPage(TOUAcceptanceActivity.this,
                        page.getPageCode());
            }
        });
        Button btnAgree = (Button) findViewById(ViewIds.agree_button);

        //get the TNC only show once app first install config and key saved on preferences
        String localTNCConfig = ConfigManager.getPropertyByKey(ConfigManager.PropertyKey.show_t_and_c_on_app_first_install);
        // A missing preference reads as "FALSE", meaning the first-install terms have not yet been
        // shown.
        String showedTNC = PreferenceStore.getStringOrDefault(PreferenceStore.PrefKey.shown_t_and_c_on_app_first_install, "FALSE");

        // First-install mode needs the config to be exactly "TRUE" and the stored flag to be unset
        // or "FALSE". For example, config "TRUE" and a stored "FALSE" select it; once agreed, the
        // flag becomes "TRUE" and later visits use the account-update handler.
        if (localTNCConfig != null && localTNCConfig.equals("TRUE") && (showedTNC == null || showedTNC.equals("FALSE"))) {
            btnAgree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    // The checkbox is looked up on each click; if it is absent, the click does
                    // nothing.
                    CheckBox checkBox = (CheckBox) findViewById(ViewIds.agree_checkbox);
                    if (checkBox != null) {
                        if (checkBox.isChecked()) {
                            PreferenceStore.saveEncryptedString(PreferenceStore.PrefKey.shown_t_and_c_on_app_first_install, "TRUE");
                            openNextActivity();
                        } else {
                            Toast.makeText(getBaseContext(), StringIds.accept_terms_required, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // The action bar is hidden in this mode, so there is no up arrow, although back still
            // logs out through onBackPressed.
            android.app.ActionBar mActionBar = getActionBar();
            if (mActionBar != null)
                mActionBar.hide();
        } else {
            btnAgree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    CheckBox checkBox = (CheckBox) findViewById(ViewIds.agree_checkbox);
                    if (checkBox != null) {
                        if (checkBox.isChecked()) {
                            acceptTerms();
                        } else {
                            Toast.makeText(getBaseContext(), StringIds.accept_terms_required, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

    }

    /**
     * log out the customer.
     */
    private void clearSession() {
        CustomerService.getInstance().logout();
    }

    /**
     * Update the customer to server
     */
    private void acceptTerms() {

        // The current language is captured before the update, so the callback can compare it with
        // the preferred language afterwards.
        final String currentLanguage = LocaleManager.getCurrentLanguageTag();
        CustomerInfo user = CustomerSession.getInstance().getCustomerInfo();
        // The date is set on the object returned by the session, and that same object is then
        // handed to the task.
        user.setTouAcceptanceDate(FormatUtils.formatIsoDateTime(CalendarUtils.getCalendar().getTime()));

        ProgressDialogTask<Void> callback = new ProgressDialogTask<Void>(this) {
            @Override
            protected void onResult(Throwable error, Void v) {
                if (error != null) {
                    // A failure shows two toasts, a general message and then the error text, and
                    // keeps the customer on this screen.
                    Toast.makeText(getActivity(), getString(StringIds.terms_acceptance_failed), Toast.LENGTH_LONG).show();
                    Toast.makeText(getActivity(), StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                } else {
                   // After a successful update, a preferred language that differs from the
                   // captured tag, ignoring case, restarts the app at startup instead of opening
                   // the next activity.
                   CustomerInfo user = CustomerSession.getInstance().getCustomerInfo();
                    if(!currentLanguage.equalsIgnoreCase(user.getPreferredLanguage())) {
                        App.restartToStartup(getActivity());
                    } else {
                        openNextActivity();
                    }
                    Toast.makeText(getActivity(), getString(StringIds.terms_accepted), Toast.LENGTH_LONG).show();

                }
            }
        };

        TaskRunner.execute(new UpdateCustomerTask(callback), new CustomerInfo[]{user});
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.tou_acceptance);
        // The event is pushed here only when no tag manager containers are present; the opposite
        // case is tracked in onResumeContent.
        if (AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && !AnalyticsTracker.getInstance().isContainersPresent()) {
            TagManager tagManager = TagManager.getInstance(this);

            //access the dataLayer
            DataLayer dataLayer = tagManager.getDataLayer();

            //Push the openScreen event onto the dataLayer
            dataLayer.pushEvent("openScreen", DataLayer.mapOf(
                    "customerType", CustomerService.getInstance().getCustomerType(),
                    "loginStatus", CustomerService.getInstance().getLoginStatus(),
                    "screenName", "TermsAndConditionsScreen"));
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The TNC page is looked up by its code, and a null result triggers loading through
        // LocaleSetupTask.
        StaticPage page = AppData.getInstance().findStaticPageByCode(
                StaticPageType.TNC.getCode());
        if (page != null) {
            showTermsPage(page);
        } else {

            ProgressDialogTask<Void> callback = new ProgressDialogTask<Void>(this) {
                @Override
                protected void onResult(Throwable error, Void avoid) {
                    if (error != null) {
                        String errorMessage = StringUtils.getErrorText(error);
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT)
                                .show();
                        // A loading failure closes this screen after the error toast.
                        TOUAcceptanceActivity.this.finish();
                    } else {
                        // The page is looked up again once the task completes.
                        StaticPage page = AppData.getInstance().findStaticPageByCode(
                                StaticPageType.TNC.getCode());
                        showTermsPage(page);
                    }
                }
            };
            callback.setMessage(getString(StringIds.loading_message));
            // LocaleSetupTask is run with no arguments, and its outcome is reported through
            // callback.
            TaskRunner.execute(new LocaleSetupTask(callback), new Void[0]);
        }

    }

    @Override
    protected void onResumeContent() {
        // Screen views are tracked only when the tag manager is enabled and containers are
        // present.
        if (AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()) {
            AnalyticsTracker.getInstance().trackScreenView("TermsAndConditionsScreen");
        }
    }

    @Override
    public void onBackPressed() {
        // The customer is logged out before the default back handling closes the screen.
        clearSession();

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.tou_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow logs out and opens home instead of going back.
        if (item.getItemId() == android.R.id.home) {
            clearSession();
            IntentLauncher.openHome(this);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
