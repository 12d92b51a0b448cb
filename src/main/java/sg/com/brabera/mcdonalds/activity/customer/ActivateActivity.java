/*
 * Lets a new customer activate an account. initContent reads the intent extras (SSO flag,
 * activation type, SMS number, e-mail), activates at once if the screen was opened from a link,
 * and chooses which views show, with later per-market overrides. Without SSO, the code goes
 * through SaveTwoStringsTask, and success ends with a toast and a trip home. With SSO,
 * MfaLoginTask logs in with the code and the screen finishes with RESULT_OK. Links built by
 * linkify and the resend button all pass through onLinkClicked, which routes by link text.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ApiException;

import app.config.AppData;

import address.format.CustomerService;

import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;

import app.tasks.ApplyStringTask;
import app.tasks.MfaLoginTask;
import app.tasks.MfaTokenTask;
import app.tasks.ProgressDialogTask;
import app.tasks.SaveTwoStringsTask;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.kochava.base.Tracker;

import res.ColorIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.activity.address.AddressEditActivity;
import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.CountryDialingCode;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.mcdonalds.util.StringUtils;

public class ActivateActivity extends AppActivity {

	/**
	 * Market id from config, set in initContent and compared against country dialing codes.
	 */
	private int marketId = 0;
	TextView messageView;
	Button doneButton;
	Button resendButton;
	Button activateButton;
	TextView smsHintView;
	/**
	 * Starts as the decrypted stored username, is replaced by the address from an activation link,
	 * and is the login name given to MfaLoginTask.
	 */
	String email;
	/**
	 * Read from the is_sso_enabled extra, defaulting to false. It selects the MFA login and
	 * token-resend paths instead of the plain activation and resend paths.
	 */
	private boolean ssoEnabled;

	/**
	 * Sends the e-mail and code through SaveTwoStringsTask. Success and an
	 * ERROR_CUSTOMER_ALREADY_ACTIVATED error end the same way: the signup event is tracked and
	 * finishWithMessage runs. Any other error only shows a toast and leaves the screen open.
	 */
	private void activateAccount(String email, String activationCode) {
		ProgressDialogTask<Void> activateTask = new ProgressDialogTask<Void>(
				this) {
			@Override
			protected void onResult(Throwable e, Void result) {
				if (e != null) {
					if (e instanceof ApiException
							&& ((ApiException) e).getCode() == ResultCode.ERROR_CUSTOMER_ALREADY_ACTIVATED
							.getCode()) {
						if (AnalyticsTracker.getInstance().isContainersPresent()) {
							AnalyticsTracker.getInstance().trackEvent("account", "", "successful_signup");
						}
						finishWithMessage(StringIds.accountActivated);   
					} else {
						Toast.makeText(getBaseContext(),
								StringUtils.getErrorText(e),
								Toast.LENGTH_LONG).show();

					}
				} else {
					if (AppData.getBoolean(ConfigKey.kochava_enabled)) {
						// A failure in the tracker call is logged and swallowed, so it cannot stop
						// the activation from finishing.
						try {
							Tracker.sendEvent("account_activated", "true");
							DebugLogger.info(getClass(), "ActivateActivity - Kochava account_activated");

						} catch (Exception ex) {
							DebugLogger.info(getClass(), "ActivateActivity - Kochava sendevent error");
						}
					}
					if (AnalyticsTracker.getInstance().isContainersPresent()) {
						AnalyticsTracker.getInstance().trackEvent("account",
								"", "successful_signup");
					}
					finishWithMessage(StringIds.accountActivated);
				}
			}
		};

		SaveTwoStringsTask saveTwoStringsTask = new SaveTwoStringsTask(
				activateTask);

		TaskRunner.execute(saveTwoStringsTask, new String[] { email, activationCode });
	}

	// Turns every [text] into a clickable span and removes the brackets
	private SpannableStringBuilder linkify(String source, final int color) {
		// Two buffers are kept in step: htmlSource is searched for brackets and processedString
		// carries the spans, and each round removes the same two characters from both. Example:
		// "Tap [Resend] now" finds [ at 4 and ] at 11 and spans 5 to 11 over Resend. Deleting
		// index 4 shifts the span to 4 to 10, and deleting index 10 drops ], giving "Tap Resend
		// now". The next search starts at 10.
		StringBuffer htmlSource = new StringBuffer(source);
		SpannableStringBuilder processedString = new SpannableStringBuilder(
				source);
		int firstTagIndex = htmlSource.indexOf("[");
		while (firstTagIndex != -1) {
			int lastTagIndex = htmlSource.indexOf("]", firstTagIndex);
			final String linkText = htmlSource.substring(firstTagIndex + 1,
					lastTagIndex);

			// Each span draws its text in the given colour without underline and, when tapped,
			// passes its own link text to onLinkClicked.
			processedString.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(color);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					onLinkClicked(linkText);
				}
			}, firstTagIndex + 1, lastTagIndex, 0);
			processedString.delete(firstTagIndex, firstTagIndex + 1);
			processedString.delete(lastTagIndex - 1, lastTagIndex);
			htmlSource.delete(firstTagIndex, firstTagIndex + 1);
			htmlSource.delete(lastTagIndex - 1, lastTagIndex);
			firstTagIndex = htmlSource.indexOf("[", lastTagIndex - 1);
		}
		return processedString;
	}

	/**
	 * Shows the message, then opens home for ordering when AppData has a non-empty version name,
	 * and otherwise restarts home.
	 */
	private void finishWithMessage(int messageId) {
		Toast.makeText(this, getString(messageId),
				Toast.LENGTH_LONG).show();
		if (AppData.getInstance().getVersionName() != null
				&& !AppData.getInstance().getVersionName().isEmpty()) {
			IntentLauncher.openHomeForOrder(this);
		} else {
			IntentLauncher.restartHome(this);
		}
	}

	/**
	 * Runs only when the activity was opened with a data Uri. The e-mail is rebuilt from the u1
	 * and u2 query values, each passed through FormatUtils.rot13 and joined with @, and activation
	 * starts at once with the activationCode value.
	 */
	private void handleActivationLink() {
		Intent intent = getIntent();
		Uri data = intent.getData();
		if (data != null) {
			String u1 = data.getQueryParameters("u1").get(0);
			String u2 = data.getQueryParameters("u2").get(0);
			
			email = FormatUtils.rot13(u1) + "@" + FormatUtils.rot13(u2);
			String activationCode = data
					.getQueryParameters("activationCode").get(0);
			if (activationCode != null) {
				activateAccount(email, activationCode);
			}
		}
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {

		setContentView(LayoutIds.activate);

		// The openScreen event goes to the tag manager data layer only when tag manager is enabled
		// and AnalyticsTracker has no containers; with containers, onResumeContent tracks the
		// screen instead.
		if (AppData.getBoolean(ConfigKey.google_tag_manager_enabled)
				&& !AnalyticsTracker.getInstance().isContainersPresent()) {
			final DataLayer dataLayer = TagManager.getInstance(this)
					.getDataLayer();
			dataLayer.pushEvent(
					"openScreen",
					DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(),
							"loginStatus", CustomerService.getInstance().getLoginStatus(),
							"screenName", "ActivateAccountScreen"));
		}

		Intent data = getIntent();
		ssoEnabled = data.getBooleanExtra("is_sso_enabled", false);

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

		// The stored username is the default e-mail; handleActivationLink below may replace it, so
		// this order matters.
		email = PreferenceStore.getDecryptedString(PrefKey.username);

		handleActivationLink();

		if(!ssoEnabled) {
			// Without SSO, the customer is marked as pending activation each time the screen is
			// set up.
			CustomerService.getInstance().markPendingActivation();
		}

		data = getIntent();
		// activate_type 1 gives the e-mail notice with only the Done button; any other value,
		// including the default 0, gives the SMS code-entry form.
		int activateType = data.getIntExtra("activate_type",
				0);
		String sms = data.getStringExtra("activate_sms");
		String emailExtra = data.getStringExtra("activate_email");

		EditText editEmail = (EditText) findViewById(ViewIds.activateEmail);
		messageView = (TextView) findViewById(ViewIds.activateMessage);
		doneButton = (Button) findViewById(ViewIds.activateDone);
		smsHintView = (TextView) findViewById(ViewIds.activateSmsHint);
		resendButton = (Button) findViewById(ViewIds.activateResend);
		activateButton = (Button) findViewById(ViewIds.activateSubmit);
		EditText activationCode = (EditText) findViewById(ViewIds.activateCode);

		// The SSO layout leaves the resend button as the layout defines it and shows the
		// code-sent-to-email message.
		if (ssoEnabled) {

			messageView.setText(Html.fromHtml(getString(StringIds.activationCodeSentToEmail, "<b>" + emailExtra + "</b>")));
			activateButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
		} else {
			resendButton.setVisibility(View.GONE);
			DebugLogger.info(getClass(), "activateType= " + activateType);
			if (activateType == 1) {
				smsHintView.setVisibility(View.GONE);
				editEmail.setVisibility(View.GONE);
				activationCode.setVisibility(View.GONE);
				activateButton.setVisibility(View.GONE);
				messageView.setText(Html.fromHtml(getString(StringIds.activationEmailSent,
						"<b>" + emailExtra + "</b>")));
				doneButton.setVisibility(View.VISIBLE);
			} else {
				smsHintView.setVisibility(View.VISIBLE);
				editEmail.setVisibility(View.VISIBLE);
				activationCode.setVisibility(View.VISIBLE);
				activateButton.setVisibility(View.VISIBLE);
				resendButton.setVisibility(View.VISIBLE);
				doneButton.setVisibility(View.GONE);

				TextView header = (TextView) findViewById(ViewIds.activateHeader);
				TextView linksView = (TextView) findViewById(ViewIds.activateLinks);
				linksView.setVisibility(View.GONE);
				// The header is hidden for Taiwan when the language is zh-TW
				if(AppData.getInteger(ConfigKey.market_id) == CountryDialingCode.TAIWAN.getCode()){
					if(LocaleManager.getCurrentLanguageTag().equalsIgnoreCase("zh-TW")){
						header.setVisibility(View.GONE);

						}
					else
					{
						header.setVisibility(View.VISIBLE);
					}
					}
				else
				{
					header.setVisibility(View.VISIBLE);
				}
				
				header.setText(getString(StringIds.activationSmsHeader));
				// With no SMS number the message is hidden, though its text is still set below.
				if (sms == null || "".equals(sms)) {
					messageView.setVisibility(View.GONE);
				}
				messageView.setText(Html.fromHtml(getString(StringIds.activationSmsSent, "<b>" + sms + "</b>")));
				linksView.setText(getString(StringIds.activationSmsLinks));
				linksView.setMovementMethod(LinkMovementMethod.getInstance());
				// The plain text set just before is replaced by the linkified version, and
				// LinkMovementMethod lets the spans respond to taps.
				linksView.setText(
						linkify(getString(StringIds.activationSmsLinks),getResources().getColor(ColorIds.linkColor)),
						TextView.BufferType.SPANNABLE);

			}

		}

		marketId = AppData.getInteger(ConfigKey.market_id);

		// In Korea the e-mail field is hidden after the branches above, whatever they chose; its
		// text is still filled from the activate_email extra.
		if (marketId == CountryDialingCode.KOREA.getCode()) {
			editEmail.setVisibility(View.GONE);
		}

		editEmail.setText(emailExtra);

		// Vietnam overrides the layout again. Type 1 shows the e-mail header and e-mail links, and
		// any other type shows the SMS header and links. The code-entry views are shown again
		// there only without SSO.
		if (AppData.getInteger(ConfigKey.market_id) == CountryDialingCode.VIETNAM
				.getCode()) {
			TextView header = (TextView) findViewById(ViewIds.activateHeader);

			TextView linksView = (TextView) findViewById(ViewIds.activateLinks);
			linksView.setVisibility(View.GONE);
			header.setVisibility(View.VISIBLE);
			if (activateType == 1) {

				header.setText(getString(StringIds.activationEmailHeader));

				if (emailExtra == null || "".equals(emailExtra)) {
					messageView.setVisibility(View.GONE);
				}
				messageView.setText(Html.fromHtml(getString(StringIds.activationCodeSentToEmail, "<b>" + emailExtra + "</b>")));

				linksView.setText(getString(StringIds.activationEmailLinks));
				linksView.setMovementMethod(LinkMovementMethod.getInstance());
				linksView.setText(
						linkify(getString(StringIds.activationEmailLinks), getResources().getColor(ColorIds.linkColor)),
						TextView.BufferType.SPANNABLE);
			} else {
				if (!ssoEnabled) {
					smsHintView.setVisibility(View.VISIBLE);
					resendButton.setVisibility(View.VISIBLE);
					editEmail.setVisibility(View.VISIBLE);
					activationCode.setVisibility(View.VISIBLE);
					activateButton.setVisibility(View.VISIBLE);
					doneButton.setVisibility(View.GONE);
				}
				header.setText(getString(StringIds.activationSmsHeader));
				if (sms == null || "".equals(sms)) {
					messageView.setVisibility(View.GONE);
				}
				messageView.setText(Html.fromHtml(getString(StringIds.activationSmsSent, "<b>" + sms + "</b>")));
				linksView.setText(getString(StringIds.activationSmsLinks));
				linksView.setMovementMethod(LinkMovementMethod.getInstance());
				linksView.setText(
						linkify(getString(StringIds.activationSmsLinks), getResources().getColor(ColorIds.linkColor) ),
						TextView.BufferType.SPANNABLE);

			}

		}

		// Singapore adds a footer whose two bracketed parts become the sign-up and guest-checkout
		// links, which onLinkClicked recognises by their text.
		if(AppData.getInteger(ConfigKey.market_id) == CountryDialingCode.SINGAPORE
				.getCode()){
			TextView footerMessage=(TextView)findViewById(ViewIds.activateFooter);
			footerMessage.setVisibility(View.VISIBLE);
			footerMessage.setText(getString(StringIds.activationFooter));
			footerMessage.setMovementMethod(LinkMovementMethod.getInstance());
			footerMessage.setText(linkify(getString(StringIds.activationFooterPrefix) + " [" 					
					+ getString(StringIds.linkSignUp) + "]"
					+ " and [" + getString(StringIds.linkGuestCheckout) + "] .", getResources().getColor(ColorIds.linkColor)), TextView.BufferType.SPANNABLE);
		}

	}

	@Override
	protected void onResumeContent() {
		if (AppData.getBoolean(ConfigKey.google_tag_manager_enabled)) {
			if (AnalyticsTracker.getInstance().isContainersPresent()) {
				// Track screen view
				AnalyticsTracker.getInstance().trackScreenView(
						"Registration - Activate Account");
			}
		}

	}

	/**
	 * Routes by the tapped text. The guest-checkout and sign-up link strings open their screens,
	 * and text matching neither requests a new code.
	 */
	public void onLinkClicked(String linkSpan) {
		DebugLogger.info(getClass(), "Resend button - mUsername= " + email);
		if (linkSpan.equals(getString(StringIds.linkGuestCheckout))) {
			Intent intent = new Intent(this, AddressEditActivity.class);
			intent.putExtra(ParamKey.GUEST_CHECKOUT.name(), true); //to indicate guest checkout
			// Guest checkout opens the address editor for a result with request code 1.
			startActivityForResult(intent, 1);
		} else if (linkSpan.equals(getString(StringIds.linkSignUp))) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(ParamKey.GO_IM_NEW.name(), true);
			startActivity(intent);
		} else {

			ProgressDialogTask<Void> ResendActivateCodeTask = new ProgressDialogTask<Void>(
					this) {
				@Override
				protected void onResult(Throwable result, Void param) {

					if (result != null) {
						Toast.makeText(ActivateActivity.this,
								StringUtils.getErrorText(result),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ActivateActivity.this,
								getString(StringIds.activationCodeResent),
								Toast.LENGTH_LONG).show();

					}

				}

			};

			if (AnalyticsTracker.getInstance().isContainersPresent()) {
				AnalyticsTracker.getInstance().trackEvent("account", "",
						"resend_activation");
			}

			// With SSO a resend requests a new MFA token. Otherwise the code is resent to the
			// e-mail address the form shows, as the activation sends it.
			if(ssoEnabled) {
				MfaTokenTask mfaTokenTask = new MfaTokenTask(ResendActivateCodeTask);
				TaskRunner.execute(mfaTokenTask, new Void[0]);
			}else {
				ApplyStringTask resendActivationCodeTask = new ApplyStringTask(ResendActivateCodeTask);

				TaskRunner.execute(resendActivationCodeTask, new String[]{((EditText) findViewById(ViewIds.activateEmail)).getText().toString()});
			}
		}
	}

	public void activateBtnClick(View view) {

		EditText editEmail = (EditText) findViewById(ViewIds.activateEmail);
		String editEmailText=editEmail.getText().toString();
		EditText activateCode = (EditText) findViewById(ViewIds.activateCode);
		String activateCodeString = activateCode.getText().toString();
		// The code and the e-mail must both be non-blank. Each failure is marked on its field, and
		// nothing is sent unless both pass.
		FieldValidator fv = FieldValidator.getInstance();
		boolean isAllAlright = true;
		String messageStr = fv.validateNotBlank(activateCodeString);

		if (!messageStr.equals(FieldValidator.successMessage)) {
			activateCode.setError(messageStr);
			isAllAlright = false;
		}

		messageStr = fv.validateNotBlank(editEmailText);

		if (!messageStr.equals(FieldValidator.successMessage)) {
			editEmail.setError(messageStr);
			isAllAlright = false;
		}

		if (isAllAlright) {


			if(ssoEnabled) {
				if (!TextUtils.isEmpty(activateCodeString)) {

					 ProgressDialogTask<Void> loginProgressTask = new ProgressDialogTask<Void>(this) {

						@Override
						protected void onResult(Throwable error, Void response) {
							if(error != null){
								Toast.makeText(ActivateActivity.this, StringUtils.getErrorText(error),
										Toast.LENGTH_LONG).show();
							} else {

								// On success the screen finishes with RESULT_OK and an empty
								// intent.
								Intent result = new Intent();
								ActivateActivity.this.setResult(RESULT_OK, result);
								ActivateActivity.this.finish();
							}
						}
					};

					// MfaLoginTask gets the typed code and the email field set in initContent, not
					// the text of the e-mail input.
					AsyncTask task =  new MfaLoginTask(activateCodeString, email, loginProgressTask);

					TaskRunner.launch(task, new Void[]{});

					try {
						// The handler then waits on get() until the task ends. An exception from
						// the wait is only printed, while the task's own result or error reaches
						// onResult above.
						task.get();
					} catch (Exception e){
						e.printStackTrace();
					}

				}
			} else {
				activateAccount(editEmailText, activateCodeString);
			}
		}
	}

	public void backToHome(View view) {
		IntentLauncher.restartHome(this);
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_CANCELED before the default handling runs.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.activate, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			setResult(RESULT_CANCELED);
			// Up without SSO restarts home; with SSO the screen only finishes, returning
			// RESULT_CANCELED to the previous screen.
			if (!ssoEnabled) {
				IntentLauncher.restartHome(this);
			} else {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void resendBtnClick(View view) {
		// Passes an empty link text to onLinkClicked so that its resend path handles the button.
		onLinkClicked("");
	}
}
