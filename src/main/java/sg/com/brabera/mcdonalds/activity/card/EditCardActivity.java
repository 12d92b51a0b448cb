/*
 * Shows a saved card's details taken from intent extras, and lets the user mark it as default,
 * edit it or delete it. editCard picks one of two paths from the configured gateway code. One path
 * calls submitCashlessForm directly. The other validates the fields, fetches a change URL and its
 * parameters, and POSTs them, with the owner name and expiry appended, into an embedded WebView.
 * Two WebView callbacks watch for the gateway's return path and then call submitCashlessForm,
 * which the cashlessFormSubmitted flag lets run its save logic at most once. Deleting goes through
 * a confirmation dialog and CustomerTokenClearTask, and the delete and save tasks both close the
 * screen when they finish.
 */
package sg.com.brabera.mcdonalds.activity.card;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.config.AppData;
import app.config.CustomerSession;

import app.navigation.AppActivity;

import app.tasks.CustomerTokenClearTask;
import tasks.GetCustomerTokenUrlTask;
import app.tasks.ProgressDialogTask;
import app.tasks.SaveTokenTask;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;

import address.format.CustomerService;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerTokenInfo;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetCustomerTokenURLResponse;

public class EditCardActivity extends AppActivity {
    /**
     * Created only in postToPaymentPage, so it is still null when the direct submit path or the
     * delete path runs; every dismiss checks for null first.
     */
    private ProgressDialog progressDialog;
    private CustomerTokenInfo tokenInfo;
    
    // field to store payment gateway type.
    private int platformType;
    
    /**
     * Guards submitCashlessForm. Both WebView callbacks, and onProgressChanged on every progress
     * step, can report the same return URL, so without this flag the token would be saved more
     * than once.
     */
    private boolean cashlessFormSubmitted;
    
    /**
     * Reads every card value from the intent and fills the form. platformType is set here and read
     * again by editCard, so the setup and submit decisions use the same gateway code.
     */
    @Override
    protected void initContent(Bundle savedInstanceBundle) {
        setContentView(LayoutIds.editCardActivity);
        // The Tag Manager event is pushed only when the tracker has no containers; when containers
        // are present, onResumeContent records the screen view through AnalyticsTracker instead.
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && !AnalyticsTracker.getInstance().isContainersPresent()) {
            TagManager tagManager = TagManager.getInstance(this);
            DataLayer dataLayer = tagManager.getDataLayer();
            dataLayer.pushEvent("openScreen", DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(), "loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName", "EditCardScreen"));
        }
        
        // Hide this view if payment gateway is Cybersource.
        platformType = MarketUtils.PaymentGateway.toGatewayCode(AppData.getSetting(MarketUtils.ConfigKey.cashless_external_platform));
        // The null check lets layouts that lack nonCybersourceView work without a crash.
        if (platformType == MarketUtils.PaymentGatewayCode.CYBERSOURCE.getCode() && findViewById(ViewIds.nonCybersourceView) != null) {
            findViewById(ViewIds.nonCybersourceView).setVisibility(View.GONE);
        }
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // hide the home icon.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        
        // Absent string extras come back as null; IS_DEFAULT falls back to false.
        String maskedPan = getIntent().getStringExtra("MASKED_PAN");
        String expiryMonth = getIntent().getStringExtra("EXPIRY_MONTH");
        String expiryYear = getIntent().getStringExtra("EXPIRY_YEAR");
        String ownerName = getIntent().getStringExtra("OWNER_NAME");
        boolean isDefault = getIntent().getBooleanExtra("IS_DEFAULT", false);
        
        // tokenInfo is built from intent extras, takes the default checkbox state on save, and is
        // what SaveTokenTask and CustomerTokenClearTask receive. PLATFORM_ID falls back to -1 when
        // the extra is absent.
        tokenInfo = new CustomerTokenInfo();
        tokenInfo.setPlatformId(getIntent().getIntExtra("PLATFORM_ID", -1));
        tokenInfo.setCustomerToken(getIntent().getStringExtra("CUSTOMER_TOKEN"));
        
        tokenInfo.setMaskedPan(maskedPan);
        tokenInfo.setCardOwnerName(ownerName);
        tokenInfo.setCardExpiryMonth(expiryMonth);
        tokenInfo.setCardExpiryYear(expiryYear);
        tokenInfo.setCardDefault(isDefault);
        
        ((EditText) findViewById(ViewIds.cardOwnerName)).setText(ownerName);
        ((EditText) findViewById(ViewIds.cardExpiryMonth)).setText(expiryMonth);
        
        // For MIGS2, set Year to 4 digits if it's 2 digits.
        String strYear = expiryYear;
        // The year is widened for display only, and tokenInfo keeps the raw extra. For example,
        // "27" becomes "2027", while a year of three or more characters is shown unchanged. This
        // matches validateCardFields, which accepts only a four-character year.
        if (AppData.getSetting(MarketUtils.ConfigKey.cashless_external_platform) != null
                && platformType == MarketUtils.PaymentGatewayCode.MIGS2.getCode() && strYear.length() < 3) {
            strYear = "20" + strYear;
        }
        
        ((EditText) findViewById(ViewIds.cardExpiryYear)).setText(strYear);
        
        ((EditText) findViewById(ViewIds.cardNumber)).setText(maskPan(maskedPan));
        ((CheckBox) findViewById(ViewIds.defaultCardCheckBox)).setChecked(isDefault);
        
        // Disable editing of fields for these payment gateways.
        MarketUtils.CountryDialingCode countryCode = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(MarketUtils.ConfigKey.market_id));
        // For these three codes all four fields become read-only. The delete button stays visible
        // for MPGS and MIGS2 and is hidden only for VERITRANS.
        if (AppData.getSetting(MarketUtils.ConfigKey.cashless_external_platform) != null
                && (platformType == MarketUtils.PaymentGatewayCode.VERITRANS.getCode() ||
                		platformType == MarketUtils.PaymentGatewayCode.MIGS2.getCode() ||
                		platformType == MarketUtils.PaymentGatewayCode.MPGS.getCode())) {
            if (platformType != MarketUtils.PaymentGatewayCode.MPGS.getCode() &&
                    platformType != MarketUtils.PaymentGatewayCode.MIGS2.getCode()) {
                ((Button) findViewById(ViewIds.deleteButton)).setVisibility(View.GONE);
            }
            // Disable fields.
            ((EditText) findViewById(ViewIds.cardOwnerName)).setEnabled(false);
            ((EditText) findViewById(ViewIds.cardExpiryMonth)).setEnabled(false);
            ((EditText) findViewById(ViewIds.cardExpiryYear)).setEnabled(false);
            ((EditText) findViewById(ViewIds.cardNumber)).setEnabled(false);
        }
    }
    
    @Override
    protected void onResumeContent() {
        // This is the counterpart of the check in initContent: it tracks the screen only when
        // containers are present.
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()) {
            AnalyticsTracker.getInstance().trackScreenView("Edit Card");
        }
    }
    
    /**
     * Does the validation on text editor field before sending the request to get the change url.
     * @return boolean indicates whether input can be accepted.
     */
    private boolean validateCardFields() {
        // Every check runs, so that each bad field gets its own error. The owner name must be 1 to
        // 60 characters. The month must be exactly two digits from 1 to 12, and a month earlier
        // than the current one in the current year is marked expired. The year must be four digits
        // and not before the current year. The method returns payPressed only when the year is
        // valid, so any year failure gives false even though those branches never clear
        // payPressed.
        EditText ownerName = (EditText) findViewById(ViewIds.cardOwnerName);
        boolean payPressed = true;
        if (ownerName.getText().length() > 60 || ownerName.getText().length() < 1) {
            ownerName.setError(this.getString(StringIds.invalidOwnerName));
            payPressed = false;
        }
        
        EditText expiryyear = (EditText) findViewById(ViewIds.cardExpiryYear);
        EditText expirymonth = (EditText) findViewById(ViewIds.cardExpiryMonth);
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added to match the 1–12 value typed in the field.
        // For example, the fifth month reads as 4 and becomes 5.
        int curMonth = cal.get(Calendar.MONTH) + 1;
        int curYear = cal.get(Calendar.YEAR);
        
        if (expirymonth.getText().length() != 2) {
            expirymonth.setError(this.getString(StringIds.invalidExpiryMonth));
            payPressed = false;
        } else {
            try {
                int value = Integer.valueOf(expirymonth.getText().toString());
                if (value < 1 || value > 12) {
                    expirymonth.setError(this.getString(StringIds.invalidExpiryMonth));
                    payPressed = false;
                    
                } else {
                    try {
                        // The year is parsed here only for the current-year comparison. A
                        // non-numeric year puts the invalid-year message on the month field, and
                        // the year block below flags the year field as well.
                        int value1 = Integer.valueOf(expiryyear.getText().toString());
                        // For the selected year if the month is less than current month then the card has expired
                        if ((curYear == value1) && (curMonth > value)) {
                            expirymonth.setError(this.getString(StringIds.cardExpired));
                            payPressed = false;
                        }
                    } catch (NumberFormatException ex) {
                        expirymonth.setError(this.getString(StringIds.invalidExpiryYear));
                        payPressed = false;
                    }
                }
            } catch (NumberFormatException ex) {
                expirymonth.setError(this.getString(StringIds.invalidExpiryMonth));
                payPressed = false;
            }
        }
        
        // Year errors set the message but leave payPressed alone. The false result comes from
        // falling through to the final return.
        if (expiryyear.getText().length() != 4) {
            expiryyear.setError(StringUtils.getStringFormatted(StringIds.invalidExpiryYear, 60));
        } else {
            try {
                int value = Integer.valueOf(expiryyear.getText().toString());
                if (curYear > value) {
                    expiryyear.setError(StringUtils.getStringFormatted(StringIds.cardExpired, 60));
                } else {
                    // Means the card is valid
                    return payPressed;
                }
            } catch (NumberFormatException ex) {
                expiryyear.setError(this.getString(StringIds.invalidExpiryYear));
            }
        }
        return false;
    }
    
    /**
     * Fetches the change URL and change parameters for editing the card.
     */
    private void requestCardChangeUrl() {
        // Both a change URL and change parameters are needed for the POST. A missing one and a
        // task error show the same toast, and the screen stays open.
        ProgressDialogTask<GetCustomerTokenURLResponse> progress = new ProgressDialogTask<GetCustomerTokenURLResponse>(EditCardActivity.this) {
            
            @Override
            protected void onResult(Throwable error, GetCustomerTokenURLResponse output) {
                // Both the change URL and change parameters are required
                if (error == null) {
                    String changeURL = output.getChangeURL();
                    String changeParameters = output.getChangeParameters();
                    if ((changeURL == null) || (changeParameters == null)) {
                        Toast.makeText(EditCardActivity.this, EditCardActivity.this.getString(StringIds.cardChangeUrlError), Toast.LENGTH_LONG).show();
                    } else {
                        postToPaymentPage(changeURL, changeParameters);
                    }
                } else {
                    Toast.makeText(EditCardActivity.this, EditCardActivity.this.getString(StringIds.cardChangeUrlError), Toast.LENGTH_LONG).show();
                }
                
            }
        };
        // Only the first entry is used, and the id comes from configuration, not from the card's
        // PLATFORM_ID extra.
        int[] platforms = this.getPlatformIdArray();
        int platformId = platforms[0];
        CustomerInfo customerInfo = CustomerSession.getInstance().getCustomerInfo();
        AddressInfo deliveryAddress = CustomerSession.getInstance().getDeliveryAddress();
        
        // The call sends the card's own token together with the session's customer and delivery
        // address.
        GetCustomerTokenUrlTask callAPI = new GetCustomerTokenUrlTask(progress, customerInfo, deliveryAddress, platformId, tokenInfo.getCustomerToken(), "SOP");
        callAPI.execute(new Void[0]);
    }
    
    /**
     * Returns the configured platform id in an array.
     * returns an empty array if not configured.
     * @return Array of integers that represent the platform id.
     */
    private int[] getPlatformIdArray() {
        // Returns a one-element array holding the gateway code of the configured setting, or an
        // empty array when no setting exists.
        String platformsConfiguration = AppData.getSetting(MarketUtils.ConfigKey.cashless_external_platform);
        if (platformsConfiguration == null) {
            return new int[0];
        }
        return new int[] { MarketUtils.PaymentGateway.toGatewayCode(platformsConfiguration) };
    }
    
    /**
     * Method to mask all of the first characters of card number but the last 4
     * @param cardNumber card number of the card.
     * @return Card number with all of the first characters replaced by *.
     */
    private String maskPan(String cardNumber) {
        // Every character except the last four becomes '*'. For example, "1234567890123456"
        // becomes "************3456". Input of four characters or fewer comes back unchanged
        // because the condition never holds.
        StringBuilder maskPan = new StringBuilder(cardNumber);
        for (int i = 0; i < maskPan.length(); i++) {
            if (i < maskPan.length() - 4) {
                maskPan.setCharAt(i, '*');
            }
        }
        return maskPan.toString();
    }
    
    /**
     * This method only opens the confirmation. Nothing is removed until the dialog's delete button
     * is pressed.
     */
    public void deleteCard(View v) {
        showDeleteConfirmation();
    }

    private void removeCard() {
        // The screen closes when the clear task finishes, whether or not it reported an error.
        ProgressDialogTask<Void> task = new ProgressDialogTask<Void>(this) {
            
            @Override
            protected void onResult(Throwable error, Void output) {
                EditCardActivity.this.finish();
            }
        };
        CustomerTokenClearTask call = new CustomerTokenClearTask(task, this.tokenInfo);
        call.execute(new Void[0]);
    }
    
    public void showDeleteConfirmation() {
        AlertDialog.Builder dialog = DialogUtils.createBuilder(this, StyleIds.alertDialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View view = inflater.inflate(LayoutIds.dialogTitle, null);
        dialog.setCustomTitle(view);
        dialog.setMessage(StringIds.deleteCardMessage);
        // The positive button carries the cancel label and no listener, so it only closes the
        // dialog. Delete is wired to the negative button.
        dialog.setPositiveButton(StringIds.dialogCancel, null);
        dialog.setNegativeButton(StringIds.dialogDelete, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
               removeCard();
            }
        });
        dialog.show();
    }

    /**
     * Decides between the direct save path and the validate, fetch and POST path.
     */
    public void editCard(View v) {
        MarketUtils.CountryDialingCode countryCode = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(MarketUtils.ConfigKey.market_id));
        
        // These codes skip field validation and the WebView, and go straight to
        // submitCashlessForm, which saves only when the default box is checked. The CYBERSOURCE
        // code joins this list only in the SOUTH_AFRICA market. Every other code validates first
        // and then requests the change URL.
        if (platformType == MarketUtils.PaymentGatewayCode.VERITRANS.getCode()
        		|| platformType == MarketUtils.PaymentGatewayCode.MIGS2.getCode()
        		|| (platformType == MarketUtils.PaymentGatewayCode.CYBERSOURCE.getCode() && countryCode == MarketUtils.CountryDialingCode.SOUTH_AFRICA)
        		|| platformType == MarketUtils.PaymentGatewayCode.MPGS.getCode()
        		|| platformType == MarketUtils.PaymentGatewayCode.ONEPAY.getCode()
        		|| platformType == MarketUtils.PaymentGatewayCode.JCC.getCode()) {
            submitCashlessForm();
        } else if (validateCardFields()) {
            requestCardChangeUrl();
        }
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void postToPaymentPage(String changeURL, String changeParameters) {
        WebView postingWebView;
        // The appended owner name and expiry come from the current field contents, not from
        // tokenInfo.
        String postData = buildPostData(changeParameters);
        postingWebView = (WebView) findViewById(ViewIds.paymentWebView);
        // The clients are installed before postUrl so that the return URL can be detected from the
        // very first load.
        postingWebView.setWebChromeClient(new CardTokenChromeClient());
        postingWebView.setWebViewClient(new CardTokenWebViewClient());
        WebSettings webSettings = postingWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        try {
        	// Encode '+' signs in the post data.
			postData = postData.replaceAll("\\+", "%2B");
			byte[] arguments = postData.getBytes("UTF-8");
			postingWebView.postUrl(changeURL, arguments);
			// The dialog is shown after the POST starts. It is dismissed by submitCashlessForm's
			// paths, by the save task's result, or by the return-URL callbacks.
			progressDialog = DialogUtils.createProgressDialog(this, getString(StringIds.progressTitle),
			        getString(StringIds.progressMessage), false, false);
			progressDialog.show();
		} catch (UnsupportedEncodingException ignore) {

		}
    }
    
    /**
     * Local class that watches the page progress for the payment gateway's return URL.
     * 
     */
    private class CardTokenChromeClient extends WebChromeClient {
        /**
         * This fires on each progress step, so the same return URL can match many times. After the
         * first match, submitCashlessForm returns true without saving again.
         */
        @Override
        public void onProgressChanged(final WebView view, int progress) {
            
            String currentUrl = view.getUrl();
            if (currentUrl != null) {
                try {
                    // The URL is decoded so that a percent-encoded return path still matches. If
                    // decoding fails, the raw URL is checked.
                    currentUrl = URLDecoder.decode(currentUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    //Currently doing nothing
                }
                if (currentUrl.contains("/order/CybersourceTokenProcess")
                        || currentUrl.contains("/cashless-mobile-process.html")) {
                    // Loading is stopped, and the dialog and activity are handled, on the UI
                    // thread.
                    EditCardActivity.this.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            view.stopLoading();
                            // A false result means the default box was unchecked on the first
                            // call. The dialog is dismissed and the screen finished here as well.
                            if (!submitCashlessForm()) {
                            	if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                finish();
                            }
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Local class that watches finished pages for the payment gateway's
     * return URL after the card has been managed by the payment gateway.
     * 
     */
    private class CardTokenWebViewClient extends WebViewClient {
        /**
         * This second watcher catches return URLs when a page finishes. Whichever callback matches
         * first triggers the save, and the flag turns later matches into no-ops.
         */
        @Override
        public void onPageFinished(final WebView view, String url) {
            if (url != null) {
                DebugLogger.debug(getClass(), "URL = " + url);
                String urlDecoded = url;
                try {
                    urlDecoded = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    //Currently doing nothing
                }
                if (urlDecoded.contains("/order/CybersourceTokenProcess")
                        || urlDecoded.contains("/cashless-mobile-process.html")) {
                    EditCardActivity.this.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            view.stopLoading();
                            if (!submitCashlessForm()) {
                            	if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                finish();
                            }
                        }
                    });
                    
                }
            }
        }
    }
    
    /**
     * Saves the token when the default card option is checked,
     * otherwise dismisses the progress dialog and closes the screen.
     * 
     * @return - returns true if the token save was started, by this or an earlier call.
     */
    private boolean submitCashlessForm() {
        // Later calls report true so that the callers leave the screen to the save task already
        // running.
        if (cashlessFormSubmitted) {
            return true;
        }
        cashlessFormSubmitted = true;

        CheckBox setAsDefaultCard = (CheckBox) findViewById(ViewIds.defaultCardCheckBox);
        // When the card is not marked default, nothing is saved: the dialog is dismissed, the
        // screen closes, and false tells the callers no save started.
        if (!setAsDefaultCard.isChecked()) {
        	if (progressDialog != null) {
        		progressDialog.dismiss();
        	}
            finish();
            return false;
        }
        // The screen closes when the save finishes, whether or not it reported an error.
        ProgressDialogTask<Void> progress = new ProgressDialogTask<Void>(EditCardActivity.this) {

            @Override
            protected void onResult(Throwable error, Void output) {
                if (EditCardActivity.this.progressDialog != null) {
                    EditCardActivity.this.progressDialog.dismiss();
                }
                EditCardActivity.this.finish();
            }
        };
        // At this point the box is checked, so this always marks tokenInfo as default before it is
        // saved.
        this.tokenInfo.setCardDefault(setAsDefaultCard.isChecked());
        SaveTokenTask saveTokenDetails = new SaveTokenTask(progress, this.tokenInfo);
        saveTokenDetails.execute(new Void[0]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar's up arrow just closes the screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends the card owner name and card expiry date to the POST parameters.
     * 
     * @param postData Data needs to be POST to the URL passed in.
     * @return Post data to send to the web Page.
     */
    private String buildPostData(String postData) {
        // Appends the owner name URL-encoded and the expiry fields as typed. '+' is encoded later, in
        // postToPaymentPage. E.g. month "03" and year "2027" add "&card_expiry_date=03-2027" after
        // the two name parameters.
        StringBuilder builder = new StringBuilder(postData);
        
        EditText cardNameEditText = (EditText) EditCardActivity.this.findViewById(ViewIds.cardOwnerName);
        String cardOwnername = cardNameEditText.getText().toString();
        cardOwnername = Uri.encode(cardOwnername);
        
        // The card owner name is sent as both forename and surname.
        builder.append("&bill_to_forename=" + cardOwnername).append("&bill_to_surname=" + cardOwnername);
        
        // Card expiry date as month-year
        EditText cardYearMonth = (EditText) EditCardActivity.this.findViewById(ViewIds.cardExpiryMonth);
        EditText cardExpiryYear = (EditText) EditCardActivity.this.findViewById(ViewIds.cardExpiryYear);

        // Month and year are sent exactly as typed, with no padding or normalising.
        builder.append("&card_expiry_date=" + cardYearMonth.getText() + "-" + cardExpiryYear.getText());
        return builder.toString();
    }
}
