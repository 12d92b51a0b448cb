/*
 * Shows one always-on-top alert dialog whose kind is chosen by the TITLE intent extra: the value
 * "gdprUpdate" opens a consent (opt-in) form, and any other value opens a session-timeout message
 * that uses that value as its title. onCreate and onNewIntent pick the dialog, and dismissDialog
 * keeps at most one open through the shared dialog field. On the timeout path, the OK button can
 * log analytics, clear the cart and favourites, and restart StartupActivity. On the consent path,
 * showGdprDialog loads customerInfo, saveGdprOptins writes the five opt-ins into it, and
 * submitCustomerInfo sends a copy and finishes the activity once the result arrives.
 */
package sg.com.brabera.mcdonalds.app;

import address.format.CustomerService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppData;
import app.config.CartManager;
import app.config.CustomerSession;
import app.config.FavouriteOrderStore;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import app.tasks.ProgressDialogTask;
import app.tasks.UpdateCustomerTask;

import res.ArrayResIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.NotificationChannelCode;
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.StaticPage;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerOptin;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCart;

import app.navigation.IntentLauncher;

import app.api.ApiException;

/**
 * Once session timeout occur, this always on top alert dialog
 *
 */

public class PopupAlertActivity extends Activity {

	/**
	 * Holds the dialog currently built by showSessionTimeoutDialog or showGdprDialog. Each call
	 * overwrites it, so dismissDialog can only close the most recent one.
	 */
	private AlertDialog dialog = null;

	/**
	 * Set only in showGdprDialog and then read by saveGdprOptins, submitCustomerInfo and its
	 * callback, so those methods rely on showGdprDialog having run first. It stays null on the
	 * session-timeout path.
	 */
	private CustomerInfo customerInfo;

	/**
	 * Decides which dialog onCreate and onNewIntent build. It is set once in onCreate and never
	 * refreshed from a later intent.
	 */
	private String title = ""; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.popup_alert);
		// The TITLE extra is required: getStringExtra returns null when it is absent, and the
		// equals call below would then throw.
		title = getIntent().getStringExtra("TITLE"); 


		// Only the exact string "gdprUpdate" selects the consent form. Every other title, such as
		// a translated timeout heading, falls through to the timeout dialog.
		if(title.equals("gdprUpdate"))
		{
			showGdprDialog();
		}
		else {
			// Pushes the legacy data-layer screen event only when no analytics containers are
			// loaded. When containers are present, onResume records the screen through
			// AnalyticsTracker instead.
			if(AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent() == false){
				TagManager tagManager = TagManager.getInstance(PopupAlertActivity.this);
				DataLayer dataLayer = tagManager.getDataLayer();

				dataLayer.pushEvent("openScreen", DataLayer.mapOf(
						"customerType", CustomerService.getInstance().getCustomerType(),
						"loginStatus", CustomerService.getInstance().getLoginStatus(),
						"screenName", "SessionTimeoutAlertScreen"));
			}

			showSessionTimeoutDialog();
		}


	}

	/**
	 * Leaving back empty means the dialog button is the only way to close this activity.
	 */
	@Override
	public void onBackPressed()
	{
		//Disable back button when this popup alert activity is display.
		//-do nothing
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Closing the dialog here keeps it from outliving the activity window it is attached to.
		dismissDialog();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// onNewIntent does not call setIntent, so getIntent below still returns the first intent.
		// The rebuilt timeout dialog therefore shows that intent's TITLE, MESSAGE and GO_HOME
		// values.
		dismissDialog();

		//Create alert dialog after dismis the previous dialog.
		if(title.equals("gdprUpdate"))
		{
			showGdprDialog();
		}
		else
			showSessionTimeoutDialog();
	}

	private void showSessionTimeoutDialog() {
		AlertDialog.Builder builder = DialogUtils.createBuilder(this, StyleIds.alert_dialog_theme);
		// This local variable shadows the field but reads the same TITLE extra.
		String title = getIntent().getStringExtra("TITLE");
		builder.setTitle(title);

		String message = getIntent().getStringExtra("MESSAGE");
		// The dialog-level setCancelable(false) below overrides this builder flag, so neither back
		// nor an outside tap can close the alert.
		builder.setMessage(message).setCancelable(true);

		builder.setPositiveButton(getString(StringIds.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// GO_HOME defaults to false. When it is false, OK only dismisses the
						// dialog and finishes the activity.
						if (getIntent().getBooleanExtra("GO_HOME", false)) {
							
							// Cart-clearance analytics are sent only for guest customers. The cart
							// itself is cleared below for every customer.
							if(AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && CustomerService.getInstance().isGuest()){

								if(AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent() == true ){

									final ShoppingCart cart = CartManager.getInstance().getCart();
									Bundle params = new Bundle();
									ArrayList<Parcelable> products = AnalyticsTracker.getInstance().buildCartItems(false);
                    				
									// No removal event is logged unless there is something to
									// report: the built product list must be non-empty and the
									// cart must exist and hold items.
									if((products.isEmpty()) || (cart == null) || (cart.getCartItems().isEmpty())){
		      							 //do nothing
									}
									else{
										params.putParcelableArrayList("items", products);
										params.putString("cart_removal_reason", "session timeout");
										AnalyticsTracker.getInstance().logEvent("remove_from_cart", params); 
									}
								}
								else{
									DataLayer dataLayer = TagManager.getInstance(PopupAlertActivity.this).getDataLayer();

									dataLayer.pushEvent("trackEvent", DataLayer.mapOf(
											"vpv", "vpv_order_verification/unable_to_save_order_otp_session_ended",
											"eventDetails.category", "cart clearance",
											"eventDetails.action","cart is cleared",
											"eventDetails.label", "unable to save order as verification code timeout"));

									//Clear previous interaction data
									dataLayer.push(DataLayer.mapOf("vpv", null,
											"eventDetails.category", null,
											"eventDetails.action", null,
											"eventDetails.label", null));
								}
							}
							// Clearing has to come after the analytics block, because
							// buildCartItems and getCart read the cart contents that this call
							// discards.
							CartManager.clearCart();
							FavouriteOrderStore.resetInstance();
							// StartupActivity is found by a class name built from the package
							// name. NEW_TASK together with CLEAR_TOP brings an existing instance
							// to the front and removes the activities stacked above it.
							intent = new Intent().setClassName(PopupAlertActivity.this, getPackageName() + ".activity.home.StartupActivity");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						// Both branches dismiss the dialog and then finish, so the popup never
						// stays behind after OK.
						dismissDialog();
						finish();
					}
				});

		dialog = builder.create();

		// These settings make the dialog modal: only the positive button can close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setIcon(DrawableIds.alert_icon);

		// Skipping show on a finishing activity avoids attaching a window to an activity that is
		// being torn down.
		if(!isFinishing()){ //show only if activity is still running
			DialogUtils.showWithButtonStyle(dialog);
		}

	}

	private void showGdprDialog()
	{ 

		// customerInfo must be non-null, since its opt-in list is read straight away below.
		customerInfo = CustomerSession.getInstance().getCustomer();

		AlertDialog.Builder builder = DialogUtils.createBuilder(this, StyleIds.alert_dialog_theme);
		builder.setTitle(getString(StringIds.gdpr_dialog_title));

		final View view = getLayoutInflater().inflate(LayoutIds.gdproptins_dialog, null);
		final CheckBox termsConditionsCheckBox = (CheckBox) view.findViewById(ViewIds.checkBoxterms_conditions);
		final CheckBox ageLimitCheckBox = (CheckBox) view.findViewById(ViewIds.checkboxage_limit);
		final CheckBox personalUsageCheckBox = (CheckBox) view.findViewById(ViewIds.checkbox_personal_data_usage);
		final CheckBox receivePromoMsgCheckBox = (CheckBox) view.findViewById(ViewIds.checkbox_receive_promo_msg);
		final CheckBox showAdvertisementCheckBox = (CheckBox) view.findViewById(ViewIds.checkbox_show_advertisement);

		// Each stored opt-in is matched against these configured IDs to decide which checkbox it
		// sets.
		int termsAndCondID = AppData.getInteger(ConfigKey.gdpr_option_terms_conditions_id) ;
		int minimumAgeID = AppData.getInteger(ConfigKey.gdpr_option_age_limit_id);
		int personalUsageID = AppData.getInteger(ConfigKey.gdpr_option_personal_data_usage_id);
		int receiveOfferID = AppData.getInteger(ConfigKey.gdpr_option_receive_offer_id);
		int showAdsID = AppData.getInteger(ConfigKey.gdpr_option_show_adveritisement_id);

		// With a null list every box keeps the state the layout gives it. With the else-if chain,
		// an ID equal to several configured IDs sets only the first matching box, and a repeated
		// ID in the list lets its last entry win. For example, the list [{id 3, opted in}] with
		// personalUsageID 3 ticks only the personal-data box.
		if(customerInfo.getCustomerOptin() != null)
		{
			for(int i =0 ; i< customerInfo.getCustomerOptin().size(); i++)
			{
				if(customerInfo.getCustomerOptin().get(i).getOptinId() == termsAndCondID)
				{
					if(customerInfo.getCustomerOptin().get(i).getIsOptedin())
					{
						termsConditionsCheckBox.setChecked(true);

					}
					else
					{
						termsConditionsCheckBox.setChecked(false);
					}

				}
				else if(customerInfo.getCustomerOptin().get(i).getOptinId() == minimumAgeID)
				{
					if(customerInfo.getCustomerOptin().get(i).getIsOptedin())
					{
						ageLimitCheckBox.setChecked(true);
					}
					else
					{
						ageLimitCheckBox.setChecked(false);
					}
				}
				else if (customerInfo.getCustomerOptin().get(i).getOptinId() == personalUsageID)
				{
					if(customerInfo.getCustomerOptin().get(i).getIsOptedin())
					{
						personalUsageCheckBox.setChecked(true);
					}
					else
					{
						personalUsageCheckBox.setChecked(false);
					}
				}
				else if (customerInfo.getCustomerOptin().get(i).getOptinId() == receiveOfferID)
				{
					if(customerInfo.getCustomerOptin().get(i).getIsOptedin()) 
					{
						receivePromoMsgCheckBox.setChecked(true);
					}
					else
					{
						receivePromoMsgCheckBox.setChecked(false);
					}
				}
				else if (customerInfo.getCustomerOptin().get(i).getOptinId() == showAdsID)
				{
					if(customerInfo.getCustomerOptin().get(i).getIsOptedin())
					{
						showAdvertisementCheckBox.setChecked(true);
					}
					else
					{
						showAdvertisementCheckBox.setChecked(false);
					}
				}
			}
		}


		LinearLayout accountHeaderLinksLayout = (LinearLayout) view.findViewById(ViewIds.account_header_links);
		accountHeaderLinksLayout.setVisibility(View.VISIBLE);

		// A null listener still creates the button, but a builder-assigned button closes the
		// dialog on click. The listener attached after show replaces it, so a failed check leaves
		// the form open.
		builder.setPositiveButton(StringIds.gdpr_confirm,null);


		dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0); 
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		if(!isFinishing()){ //show only if activity is still running
			DialogUtils.showWithButtonStyle(dialog);
		}


		// getButton returns null if the dialog was never shown, for example when the activity is
		// finishing. In that case no confirm handler is attached.
		if(dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null)
		{
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() 
			{
				@Override 
				public void onClick(View v) 
				{  
					// Terms and age are both mandatory and are checked in that order, so only one
					// toast appears for each tap.
					if(!termsConditionsCheckBox.isChecked())
					{
						Toast.makeText(PopupAlertActivity.this, getString(StringIds.terms_required_message), Toast.LENGTH_LONG).show();
					}
					else if(!ageLimitCheckBox.isChecked())
					{
						Toast.makeText(PopupAlertActivity.this, getString(StringIds.age_limit_required_message), Toast.LENGTH_LONG).show();
					}
					else
					{
						// The activity is not finished here; submitCustomerInfo's callback
						// finishes it once the update result arrives.
						saveGdprOptins(view);
						dialog.dismiss();
					}

				}
			});
		}

		// Footer links are added to a view that is already inside the shown dialog.
		populateFooterLinks(view);
	}



	private void dismissDialog()
	{
		// The null check covers calls made before any dialog was built, such as onDestroy after an
		// early failure.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void populateFooterLinks(View view) {

		final int[] gdpr_aboutpage_code = getResources().getIntArray(ArrayResIds.gdpr_aboutpage_code);
		// An empty resource array leaves the footer list exactly as the layout defines it.
		if (gdpr_aboutpage_code.length > 0) {
			LinearLayout gdprAccountFooterList = (LinearLayout) view.findViewById(ViewIds.gdpr_account_footer_list);
			// Clears any child views the inflated layout declares, so the list holds only the
			// generated links.
			gdprAccountFooterList.removeAllViews();
			for (final int navCode : gdpr_aboutpage_code) {
				final StaticPage staticPage = AppData.getInstance().findStaticPageByCode(navCode);
				// Codes with no matching static page are skipped silently, so the footer can show
				// fewer links than there are codes.
				if(staticPage != null){
					LayoutInflater inflater = LayoutInflater.from(this);
					View gdprAccountFooterItem = inflater.inflate(LayoutIds.about_aboutpage_footerlist_item, null);
					TextView textview = (TextView) gdprAccountFooterItem.findViewById(ViewIds.textviewpagename);
					textview.setText(StringUtils.underlineText(staticPage.getDescription()));
					textview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if(AppData.getBoolean(ConfigKey.google_tag_manager_enabled)){
								// Builds the label from the visible link text. For example, "Terms
								// of Use" becomes "terms_of_use_link", because every space is
								// replaced and the default locale lowercases the text.
								String labelName = ((TextView) v).getText().toString().toLowerCase().replace(" ", "_") + "_link";

								TagManager tagManager = TagManager.getInstance(PopupAlertActivity.this);

								DataLayer dataLayer = tagManager.getDataLayer();

								// Uses the same container check as onCreate: raw data-layer events
								// when containers are absent, AnalyticsTracker when they are
								// present.
								if(AnalyticsTracker.getInstance().isContainersPresent() == false)
								{

									dataLayer.pushEvent("trackEvent", DataLayer.mapOf(
											// Start eventDetails
											"eventDetails.category", "registration_form",
											"eventDetails.action","click",
											"eventDetails.label", labelName));

								}
								else
								{
									AnalyticsTracker.getInstance().trackEvent("registration_form", labelName, "click");

								}
								// Here this.getClass() is the anonymous click-listener class, not
								// the activity.
								DebugLogger.debug(this.getClass(), "GTM:" + labelName);

							}


							// Navigation happens whether or not analytics is enabled.
							IntentLauncher.openAboutPage(PopupAlertActivity.this,
									staticPage.getPageCode());
						}
					});
					gdprAccountFooterList.addView(gdprAccountFooterItem);
				}
			}
		}
	}





	/**
	 * Always builds exactly five opt-ins from the checkboxes in the dialog view and replaces
	 * customerInfo's whole opt-in list with them. Any stored opt-in with another ID is dropped.
	 */
	private void saveGdprOptins(View view)
	{
		final CheckBox termsConditionsCheckBox = (CheckBox) view.findViewById(ViewIds.checkBoxterms_conditions);
		final CheckBox ageLimitCheckBox = (CheckBox) view.findViewById(ViewIds.checkboxage_limit);
		final CheckBox personalUsageCheckBox = (CheckBox) view.findViewById(ViewIds.checkbox_personal_data_usage);
		final CheckBox receivePromoMsgCheckBox = (CheckBox) view.findViewById(ViewIds.checkbox_receive_promo_msg);
		final CheckBox showAdvertisementCheckBox = (CheckBox) view.findViewById(ViewIds.checkbox_show_advertisement);

		final List<CustomerOptin> customerOptins = new ArrayList<CustomerOptin>();
		final CustomerOptin termsConditionsOptin = new CustomerOptin();
		termsConditionsOptin.setOptinId(AppData.getInteger(ConfigKey.gdpr_option_terms_conditions_id));
		// Terms and age are recorded as opted in without reading their boxes. This relies on the
		// confirm handler calling this method only when both are checked.
		termsConditionsOptin.setIsOptedin(true);          
		termsConditionsOptin.setOptinAt(new Date());

		customerOptins.add(termsConditionsOptin);

		final CustomerOptin ageLimitOptin = new CustomerOptin();
		ageLimitOptin.setOptinId(AppData.getInteger(ConfigKey.gdpr_option_age_limit_id));
		ageLimitOptin.setIsOptedin(true);
		ageLimitOptin.setOptinAt(new Date());
		customerOptins.add(ageLimitOptin);


		final CustomerOptin userDataUsageOptin = new CustomerOptin();
		userDataUsageOptin.setOptinId(AppData.getInteger(ConfigKey.gdpr_option_personal_data_usage_id));
		// The three optional consents record an opt-in time when checked and only an opt-out time
		// when unchecked.
		if(personalUsageCheckBox.isChecked()){
			userDataUsageOptin.setIsOptedin(true);
			userDataUsageOptin.setOptinAt(new Date());
		}else{
			userDataUsageOptin.setIsOptedin(false);
			userDataUsageOptin.setOptoutAt(new Date());
		}
		customerOptins.add(userDataUsageOptin);


		final CustomerOptin receiveOfferOptin = new CustomerOptin();
		receiveOfferOptin.setOptinId(AppData.getInteger(ConfigKey.gdpr_option_receive_offer_id));
		if(receivePromoMsgCheckBox.isChecked()){
			receiveOfferOptin.setIsOptedin(true);
			receiveOfferOptin.setOptinAt(new Date());
		}else{
			receiveOfferOptin.setIsOptedin(false);
			receiveOfferOptin.setOptoutAt(new Date());
		}
		customerOptins.add(receiveOfferOptin);


		final CustomerOptin advertisementOptin = new CustomerOptin();
		advertisementOptin.setOptinId(AppData.getInteger(ConfigKey.gdpr_option_show_adveritisement_id));
		if(showAdvertisementCheckBox.isChecked()){
			advertisementOptin.setIsOptedin(true);
			advertisementOptin.setOptinAt(new Date());
		}else{
			advertisementOptin.setIsOptedin(false);
			advertisementOptin.setOptoutAt(new Date());
		}
		customerOptins.add(advertisementOptin);


		// The list is stored on the shared customerInfo first, because submitCustomerInfo reads
		// both customerInfo and its copy.
		customerInfo.setCustomerOptin(customerOptins);
		submitCustomerInfo();

	}

	private void submitCustomerInfo() {
		ProgressDialogTask<Void> callback = new ProgressDialogTask<Void>(this) {

			@Override
			protected void onResult(Throwable t, Void arg) {
				if (t == null) {
					// On success the app restarts in the customer's preferred language when it
					// differs from the saved locale, unless the market is mixed.
					String savedLocale = PreferenceStore.getPlainStringFromAppPrefs(PrefKey.preferredLocale);
					if (!MarketUtils.isMixedMarket() && !savedLocale.equals(customerInfo.getPreferredLanguage())) {
						LocaleManager.setLocaleAndRestart(customerInfo.getPreferredLanguage(), PopupAlertActivity.this);
					}
					String message = PopupAlertActivity.this.getString(StringIds.profile_update_success);
					// The duration 1 is the value of Toast.LENGTH_LONG.
					Toast toast = Toast.makeText(PopupAlertActivity.this, message, 1);
					toast.setGravity(Gravity.CENTER, 0,0);
					toast.show();
					// The activity finishes on success and on failure alike, so the consent popup
					// does not return to the screen after a submit.
					PopupAlertActivity.this.dismissDialog();
					PopupAlertActivity.this.finish();

				} else {

					// When the customer cannot be identified, a message matched to the preferred
					// notification channel (email, SMS or the raw error text) is queued, followed
					// by the generic update-error toast.
					if (t instanceof ApiException && ((ApiException)t).getCode() == ResultCode.CUSTOMER_CANNOT_BE_IDENTIFIED.getCode()) {
						int channelcode=customerInfo.getPreferredNotification();
						if (channelcode == NotificationChannelCode.EMAIL.getCode()) {
							Toast.makeText(PopupAlertActivity.this, PopupAlertActivity.this.getResources().getString(StringIds.customer_unidentified_email), Toast.LENGTH_LONG).show();
						} else if (channelcode == NotificationChannelCode.SMS.getCode()) {
							Toast.makeText(PopupAlertActivity.this, PopupAlertActivity.this.getResources().getString(StringIds.customer_unidentified_sms), Toast.LENGTH_LONG).show();

						} else {
							Toast.makeText(PopupAlertActivity.this, StringUtils.getErrorText(t), Toast.LENGTH_LONG).show();
						}
						Toast.makeText(PopupAlertActivity.this, PopupAlertActivity.this.getString(StringIds.profile_update_error), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PopupAlertActivity.this, PopupAlertActivity.this.getString(StringIds.profile_update_error), Toast.LENGTH_LONG).show();
						Toast.makeText(PopupAlertActivity.this, StringUtils.getErrorText(t), Toast.LENGTH_LONG).show();
					}
					PopupAlertActivity.this.dismissDialog();
					PopupAlertActivity.this.finish();

				}


			}
		};
		// Sends a field-by-field copy built by copyCustomerInfo, not the customerInfo object
		// itself.
		CustomerInfo normalizedcustomerinfo=copyCustomerInfo(customerInfo);
		// The outcome of this request arrives in onResult above, as a null Throwable on success or
		// the failure otherwise.
		new UpdateCustomerTask(callback).execute(normalizedcustomerinfo);
		// This preference is emptied as soon as the task is started, without waiting for its
		// result.
		PreferenceStore.saveEncryptedString(PrefKey.pdpamobilenumberchange, "");
	}


	public  void dismissKeyboard(View view) {
		// The view argument is ignored; the call only delegates to hideKeyboard.
		hideKeyboard();
	}

	/*
	 * Hides the soft keyboard if a view currently has focus.
	 */
	public void hideKeyboard() {

		InputMethodManager inputMethodManager = 
				(InputMethodManager) this.getSystemService(
						Activity.INPUT_METHOD_SERVICE);

		// With no focused view there is no window token to use, so the keyboard is left as it is.
		if (getCurrentFocus() != null) inputMethodManager.hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(), 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Records the screen as "Session Timeout" on every resume while containers are present,
		// including when the consent form is shown.
		if(AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()){
			AnalyticsTracker.getInstance().trackScreenView("Session Timeout");
		}
	}

	/*
	Copies the fields of a CustomerInfo into a new instance for the update request
	*/
	private CustomerInfo copyCustomerInfo(CustomerInfo customerInfo){
		// Any CustomerInfo field without a setter call below keeps its default value in the copy
		// sent to the server.
		final CustomerInfo dirty=new CustomerInfo();
		dirty.setUserName(customerInfo.getUserName());
		dirty.setPassword(customerInfo.getPassword());
		dirty.setTitle(customerInfo.getTitle());
		dirty.setFirstName(customerInfo.getFirstName());
		dirty.setLastName(customerInfo.getLastName());
		dirty.setMiddleName(customerInfo.getMiddleName());
		dirty.setNickName(customerInfo.getNickName());
		dirty.setDefaultPhoneNumber(customerInfo.getDefaultPhoneNumber());
		dirty.setEmailAddress(customerInfo.getEmailAddress());
		dirty.setGender(customerInfo.getGender());
		dirty.setEthnicity(customerInfo.getEthnicity());
		dirty.setPreferredNotification(customerInfo.getPreferredNotification());
		dirty.setReceivePromotions(customerInfo.getReceivePromotions());
		dirty.setYearOfBirth(customerInfo.getYearOfBirth());
		dirty.setMonthOfBirth(customerInfo.getMonthOfBirth());
		dirty.setDayOfBirth(customerInfo.getDayOfBirth());
		dirty.setUserCategory(customerInfo.getUserCategory());
		dirty.setPreferredLanguage(customerInfo.getPreferredLanguage());
		dirty.setTimeOfLastAuthentication(customerInfo.getTimeOfLastAuthentication());
		dirty.setTouAcceptanceDate(customerInfo.getTouAcceptanceDate());
		dirty.setTimeOfLastPasswordChange(customerInfo.getTimeOfLastPasswordChange());
		dirty.setPrivacyInfo(customerInfo.getPrivacyInfo());
		dirty.setNotificationChannelList(customerInfo.getNotificationChannelList());
		dirty.setIsDefaultPhoneNumberVerified(customerInfo.getIsDefaultPhoneNumberVerified());
		dirty.setIsEmailAddressVerified(customerInfo.getIsEmailAddressVerified());
		dirty.setContentRevisions(customerInfo.getContentRevisions());
		dirty.setInvoiceInformation(customerInfo.getInvoiceInformation());
		dirty.setCustomerOptin(customerInfo.getCustomerOptin());
		return dirty;
	}
}
