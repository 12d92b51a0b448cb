/*
 * Collects and validates card details, then registers the card through the gateway named by the
 * cashless_external_platform setting. addNewCard runs validateCardForm and branches on
 * paymentType, which initContent sets once. For the CYBERSOURCE code, a server task returns a
 * register URL and parameters, and postToGateway posts them with the card fields into an embedded
 * WebView; two WebView clients close the screen once a process URL loads. For the VERITRANS code,
 * the raw fields go to VeritransTokenTask. Both paths create progressDialog, and their callbacks
 * dismiss it.
 */
package sg.com.brabera.mcdonalds.activity.card;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.card.CardTypeDetector;

import app.config.AppData;
import app.config.CustomerSession;

import app.navigation.AppActivity;

import app.payment.VeritransTokenResponse;

import app.tasks.CyberSourceTokenTask;
import app.tasks.ProgressDialogTask;
import app.tasks.VeritransTokenTask;

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.CountryDialingCode;
import sg.com.brabera.mcdonalds.util.MarketUtils.PaymentGateway;
import sg.com.brabera.mcdonalds.util.MarketUtils.PaymentGatewayCode;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.mcdonalds.util.TextViewCustomFont;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetCustomerTokenURLResponse;

public class AddNewCardActivity extends AppActivity {
	/**
	 * Gateway code from the platform setting, set in initContent and read by validateCardForm and
	 * addNewCard.
	 */
	private int paymentType;
	private String cardHolderName;

	/**
	 * Null until postToGateway or requestVeritransToken creates it, which is why the callbacks
	 * check for null before dismissing it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Reset from the market_id setting on each validateCardForm call; JAPAN allows 14-digit
	 * numbers outside the prefix rules.
	 */
	private CountryDialingCode market;

	/**
	 * Appends the card fields as key=value pairs after the gateway parameters. The holder name is
	 * URL-encoded, other values go in as typed, and postToGateway turns '+' into %2B. The holder
	 * name fills both forename and surname. An expiry of "05" and "2027" becomes "05-2027".
	 */
	private String buildPaymentParams(String token) {
		// The server-supplied parameter string comes first, so each appended field starts with
		// '&'.
		StringBuilder sb = new StringBuilder(token);
		String ccholdername = ((EditText) findViewById(ViewIds.t1)).getText().toString();
		ccholdername = Uri.encode(ccholdername);
		sb.append("&bill_to_forename=" + ccholdername).append("&bill_to_surname=" + ccholdername);

		String ccnum = ((EditText) findViewById(ViewIds.u1)).getText().toString();
		CardTypeDetector ctb = CardTypeDetector.getInstance();
		// card_type is whatever CardTypeDetector returns for the typed digits.
		sb.append("&card_number=" + ccnum).append("&card_type=" + ctb.getCardType(ccnum));

		EditText expMonth = (EditText) findViewById(ViewIds.q1);
		EditText expYear = (EditText) findViewById(ViewIds.r1);
		sb.append("&card_expiry_date=" + expMonth.getText() + "-" + expYear.getText());

		String cvn = ((EditText) findViewById(ViewIds.p1)).getText().toString();
		sb.append("&card_cvn=" + cvn);

		sb.append("&merchant_defined_data1=1");

		return sb.toString();
	}

	/**
	 * After each page load, decodes the URL. When it contains either process path, it stops
	 * loading, dismisses the dialog and finishes the screen; a "token=null" marker adds the u0
	 * toast first.
	 */
	private class PageFinishedClient extends WebViewClient {
		@Override
		public void onPageFinished(final WebView view, final String url) {
			if (url != null) {
				String urlDecode;
				try {
					// Decoding lets encoded forms match, for example "token%3Dnull" becomes
					// "token=null". Java always supports UTF-8, so the catch just keeps the raw
					// URL.
					urlDecode = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					urlDecode = url;
				}

				if ((urlDecode.contains("/order/CybersourceTokenProcess") || urlDecode
						.contains("/cashless-mobile-process.html"))) {
					if (urlDecode.contains("token=null")) {
						Toast.makeText(AddNewCardActivity.this, getString(StringIds.u0), Toast.LENGTH_LONG)
								.show();
					}
					// Stopping, dismissing and finishing run together as one Runnable through
					// runOnUiThread.
					AddNewCardActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							view.stopLoading();
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							AddNewCardActivity.this.finish();
						}
					});
				}
			}
		}

	}

	/**
	 * Applies the same URL test as PageFinishedClient on every progress update, using the
	 * WebView's current URL, so the screen can close before the page finishes loading.
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(final WebView view, int newProgress) {
			String url = view.getUrl();
			String decodedUrl = null;
			if (url != null) {

				try {
					decodedUrl = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					decodedUrl = url;
				}

				if ((decodedUrl.contains("/order/CybersourceTokenProcess") || decodedUrl
						.contains("/cashless-mobile-process.html"))) {
					if (decodedUrl.contains("token=null")) {
						Toast.makeText(AddNewCardActivity.this, getString(StringIds.u0), Toast.LENGTH_LONG)
								.show();
					}
					AddNewCardActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							view.stopLoading();
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							AddNewCardActivity.this.finish();
						}
					});
				}
			}
		}
	}

	/**
	 * Both clients are set before posting so the first load is watched. Escaping '+' keeps it from
	 * being read as a space in the form body, so "a+b" is sent as "a%2Bb". The dialog is shown
	 * only after postUrl is called.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void postToGateway(final String registerUrl, final String params) {
		String paymentParams = buildPaymentParams(params);
		WebView gatewayWebView = (WebView) findViewById(ViewIds.k2);
		gatewayWebView.setWebViewClient(new PageFinishedClient());
		gatewayWebView.setWebChromeClient(new ProgressChromeClient());
		gatewayWebView.getSettings().setJavaScriptEnabled(true);
		try {
			String k = paymentParams.replaceAll("\\+", "%2B");
			gatewayWebView.postUrl(registerUrl, k.getBytes("UTF-8"));
			// show the loading indicator
			progressDialog = DialogUtils.createProgressDialog(this, getString(StringIds.k4), getString(StringIds.j4), false,
					false);
			progressDialog.show();
		} catch (UnsupportedEncodingException e) {
		}

	}

	/**
	 * Returns an empty array when no platform setting exists; otherwise one element holding that
	 * setting's gateway code.
	 */
	private int[] getPlatformIds() {
		String platformType = AppData.getSetting(ConfigKey.cashless_external_platform);
		if (platformType == null) {
			return new int[0];
		}
		int id = PaymentGateway.toGatewayCode(platformType);

		return new int[] { id };
	}

	/**
	 * Description: Uses Address From the Users Details for new card CYBER SOURCE
	 * 
	 * @return void
	 */
	private void requestCyberSourceToken() {
		// Posts to the gateway only when the call succeeded and both the register URL and the
		// parameters are non-null. Every other outcome shows the u0 toast and leaves the screen
		// open.
		ProgressDialogTask<GetCustomerTokenURLResponse> taskHandler = new ProgressDialogTask<GetCustomerTokenURLResponse>(this) {
			@Override
			protected void onResult(Throwable error, GetCustomerTokenURLResponse result) {

				if (error == null) {
					final String registerUrl = result.getRegisterURL();
					final String params = result.getRegisterParameters();
					if (registerUrl != null && params != null) {
						postToGateway(registerUrl, params);
					} else {
						Toast.makeText(AddNewCardActivity.this, AddNewCardActivity.this.getString(StringIds.u0),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(AddNewCardActivity.this, AddNewCardActivity.this.getString(StringIds.u0),
							Toast.LENGTH_LONG).show();
				}

			}
		};
		// addNewCard calls this method only after checking that the platform setting is non-null,
		// so the array has one element here.
		int[] platformId = getPlatformIds();
		CustomerInfo customer = CustomerSession.getInstance().getCustomer();
		AddressInfo addressInfo = CustomerSession.getInstance().getAddress();
		// The empty string and "SOP" are passed to CyberSourceTokenTask as they stand.
		CyberSourceTokenTask tokenTask = new CyberSourceTokenTask(taskHandler, customer, addressInfo, platformId[0], "",
				"SOP");
		tokenTask.execute();
	}

	/**
	 * Description: Sends the entered card details for new card VERITRANS
	 * 
	 * @return void
	 */
	private void requestVeritransToken() {
		// On success the dialog is dismissed and the w1 toast shown, and the screen stays open. On
		// error the error text is shown, the dialog dismissed and the screen finished.
		ProgressDialogTask<VeritransTokenResponse> taskHandler = new ProgressDialogTask<VeritransTokenResponse>(this) {
			@Override
			protected void onResult(Throwable error, VeritransTokenResponse result) {
				if (error == null) {
					DebugLogger.debug(this.getClass(), "registerNewCard_VERITRANS: finished");
					result.getToken();
					DebugLogger.debug(this.getClass(),
							"registerNewCard_VERITRANS: failed to get response data. the request may get some errors.");
					DebugLogger.debug(this.getClass(),
							"registerNewCard_VERITRANS: failed to get token. the request may get some errors.");
					if (AddNewCardActivity.this.progressDialog != null) {
						AddNewCardActivity.this.progressDialog.dismiss();
					}
					Toast.makeText(AddNewCardActivity.this, AddNewCardActivity.this.getString(StringIds.w1),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AddNewCardActivity.this, StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
					if (AddNewCardActivity.this.progressDialog != null) {
						AddNewCardActivity.this.progressDialog.dismiss();
					}
					AddNewCardActivity.this.finish();
				}

			}
		};
		String cardNum = ((EditText) findViewById(ViewIds.u1)).getText().toString();
		EditText cardExpMonth = (EditText) findViewById(ViewIds.q1);
		EditText cardExpYear = (EditText) findViewById(ViewIds.r1);
		String cardExpMonthStr = cardExpMonth.getText().toString();
		String cardExpYearStr = cardExpYear.getText().toString();
		String cardCVNStr = ((EditText) findViewById(ViewIds.p1)).getText().toString();
		cardHolderName = ((EditText) findViewById(ViewIds.t1)).getText().toString();
		VeritransTokenTask tokenTask = new VeritransTokenTask(taskHandler, cardNum, cardExpMonthStr, cardExpYearStr,
				cardCVNStr, null, null);
		tokenTask.execute();
		// The dialog is created after execute is called; the handler reaches it through the field.
		progressDialog = DialogUtils.createProgressDialog(this, getString(StringIds.k4), getString(StringIds.j4), false,
				false);
		progressDialog.show();
	}

	/**
	 * Checks every field instead of stopping at the first failure, so each bad field gets its own
	 * error. Returns false if any check failed.
	 */
	private boolean validateCardForm() {
		boolean validate = true;
		EditText holderName = (EditText) findViewById(ViewIds.t1);
		Integer nameMax = 60;
		// The holder name must be 1 to 60 characters long.
		if (holderName.getText().length() > nameMax || holderName.getText().length() < 1) {
			validate = false;
			holderName.setError(getString(StringIds.G7));

		}

		EditText cardNum = (EditText) findViewById(ViewIds.u1);
		market = MarketUtils.enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));
		boolean greatPan = false;
		boolean northPan = false;

		// With a platform setting and the CYBERSOURCE code, the number's prefix decides the
		// allowed lengths. A leading "4" allows 13 or 16 digits, a leading "36" or "51" to "55"
		// allows 14 or 16, and any other prefix fails. An empty number fails the 16-digit check
		// below.
		if (AppData.getSetting(ConfigKey.cashless_external_platform) != null) {
			if (paymentType == PaymentGatewayCode.CYBERSOURCE.getCode()) {

				if (cardNum.getText().length() > 0) {
					if (cardNum.getText().toString().substring(0, 1).equals("4")) {
						northPan = true;
					} else if (cardNum.getText().length() > 1 && (cardNum.getText().toString().substring(0, 2).equals("36")
							|| cardNum.getText().toString().substring(0, 2).equals("51")
							|| cardNum.getText().toString().substring(0, 2).equals("52")
							|| cardNum.getText().toString().substring(0, 2).equals("53")
							|| cardNum.getText().toString().substring(0, 2).equals("54")
							|| cardNum.getText().toString().substring(0, 2).equals("55"))) {
						greatPan = true;
					}

					if (northPan) {
						if (cardNum.getText().length() != 13 && cardNum.getText().length() != 16) {
							validate = false;
							cardNum.setError(getString(StringIds.R6));
							DebugLogger.debug(this.getClass(),
									"[DEBUG] etCardNum.getText().length() != 13 = " + cardNum.getText().length());
						}
					} else if (greatPan) {
						if (cardNum.getText().length() != 14 && cardNum.getText().length() != 16) {
							validate = false;
							cardNum.setError(getString(StringIds.R6));
						}
					} else {
						validate = false;
						cardNum.setError(getString(StringIds.R6));
					}
				} else {
					if (cardNum.getText().length() != 16) {
						validate = false;
						cardNum.setError(getString(StringIds.R6));
					}
				}
			} else {
				// Other gateway codes, and the case with no setting at all, need 16 digits, or 14
				// when the market is JAPAN.
				if (market == CountryDialingCode.JAPAN && cardNum.getText().length() == 14) {

				} else if (cardNum.getText().length() != 16) {
					validate = false;
					cardNum.setError(getString(StringIds.R6));
				}
			}
		} else {
			if (market == CountryDialingCode.JAPAN && cardNum.getText().length() == 14) {

			} else if (cardNum.getText().length() != 16) {
				validate = false;
				cardNum.setError(getString(StringIds.R6));
			}
		}

		EditText securityCode = (EditText) findViewById(ViewIds.p1);
		// && binds tighter than ||, so the 1-to-4 character rule always applies and the VERITRANS
		// code also needs at least 3 characters: "12" fails there but passes for other codes. The
		// error is raised only while the e4 view is not GONE, and initContent hides e4 for
		// CYBERSOURCE.
		if (securityCode.getText().length() < 1 || securityCode.getText().length() > 4
				|| paymentType == PaymentGatewayCode.VERITRANS.getCode() && securityCode.getText().length() <= 2) {
			View ll = findViewById(ViewIds.e4);
			int vis = ll.getVisibility();
			if (vis != View.GONE) {
				securityCode.setError(getString(StringIds.S6));
				validate = false;
			}
		}

		EditText editTextYear = (EditText) findViewById(ViewIds.r1);
		EditText editTextMonth = (EditText) findViewById(ViewIds.q1);
		// The year must be four digits, from the current year up to 15 years after it: in year Y,
		// Y through Y+15 pass.
		int maxYear = 15;
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
		int curMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		if (editTextYear.getText().length() != 4) {
			validate = false;
			editTextYear.setError(StringUtils.getStringFormatted(StringIds.V6, nameMax));

		} else {
			try {
				Integer yearValue = Integer.valueOf(editTextYear.getText().toString());
				if (curYear > yearValue) {
					validate = false;
					editTextYear.setError(StringUtils.getStringFormatted(StringIds.T6, nameMax));
				} else if (yearValue > curYear + maxYear) {
					validate = false;
					editTextYear.setError(StringUtils.getStringFormatted(StringIds.T6, nameMax));
				}
			} catch (NumberFormatException nfe) {
				validate = false;
				editTextYear.setError(getString(StringIds.V6));// expiryYear
			}
		}

		// The month must be two digits from 01 to 12. When the year is the current year, it also
		// can't be before the current month: in month 6, "05" fails and "06" passes.
		if (editTextMonth.getText().length() != 2) {
			editTextMonth.setError(getString(StringIds.U6));
			validate = false;
		} else {
			try {
				Integer monthValue = Integer.valueOf(editTextMonth.getText().toString());
				if (monthValue < 1 || monthValue > 12) {
					validate = false;
					editTextMonth.setError(getString(StringIds.U6));
				} else {
					try {
						// The year is parsed again here, and a non-numeric year lands in the inner
						// catch.
						if (curYear == Integer.valueOf(editTextYear.getText().toString()) && curMonth > monthValue) {
							validate = false;
							editTextMonth.setError(getString(StringIds.T6));
						}
					} catch (NumberFormatException nfe) {
						validate = false;
						editTextMonth.setError(getString(StringIds.V6));// expiryMonth
					}
				}
			} catch (NumberFormatException nfe) {
				validate = false;
				editTextMonth.setError(getString(StringIds.U6));// expiryMonth
			}
		}
		return validate;
	}

	@Override
	protected void initContent(Bundle arg0) {
		setContentView(LayoutIds.g);
		// Read once; validateCardForm and addNewCard compare against this value.
		paymentType = PaymentGateway.toGatewayCode(AppData.getSetting(ConfigKey.cashless_external_platform));
		if (paymentType == PaymentGatewayCode.CYBERSOURCE.getCode()) {
			// For CYBERSOURCE, e4 is hidden, which also turns off the security code error in
			// validateCardForm, and u8 is shown.
			View ll = findViewById(ViewIds.e4);
			ll.setVisibility(View.GONE);
			View llTwo = findViewById(ViewIds.u8);
			llTwo.setVisibility(View.VISIBLE);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A value of 0 under the DISPLAY_SHOW_HOME mask clears that option and leaves the up
		// arrow.
		getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
	}

	@Override
	protected void onResumeContent() {
	}

	/**
	 * Takes a View so it can serve as a click handler. Does nothing when validation fails, when no
	 * platform setting exists, or when the gateway code is neither CYBERSOURCE nor VERITRANS.
	 */
	public void addNewCard(View v) {

		if (!validateCardForm()) {
			// form has error, ignore
			return;
		}
		String platformType = AppData.getSetting(ConfigKey.cashless_external_platform);
		if (platformType == null) {
			// no platform type defined
			return;
		}
		if (paymentType == PaymentGatewayCode.CYBERSOURCE.getCode()) {
			// if tokenizer, use on-page processing
			requestCyberSourceToken();
		} else if (paymentType == PaymentGatewayCode.VERITRANS.getCode()) {
			requestVeritransToken();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Toggles the de text view between VISIBLE and GONE on each call.
	 */
	public void showTNC(View view) {
		TextView tncTextView = (TextViewCustomFont)findViewById(ViewIds.de);
		if (tncTextView.getVisibility()==TextViewCustomFont.GONE)
			tncTextView.setVisibility(TextViewCustomFont.VISIBLE);
		else
			tncTextView.setVisibility(TextViewCustomFont.GONE);
	}
}
