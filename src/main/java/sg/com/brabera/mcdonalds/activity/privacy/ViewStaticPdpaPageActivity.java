/*
 * Shows a legal or consent page in a WebView, choosing the URL and action-bar title from the
 * launching intent. An empty "Url" extra is replaced by the configured URL for the matching
 * "AuditType", and the title rules differ for the Korea market. Leaving by the back button or the
 * home icon finishes the same way, with result code 2 and a PageType extra of 2. A single progress
 * dialog is shown when a page starts loading, and every other callback overridden in the
 * WebViewClient dismisses it.
 */
package sg.com.brabera.mcdonalds.activity.privacy;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.config.AppData;

import app.navigation.AppActivity;

import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.CountryDialingCode;
import sg.com.brabera.mcdonalds.util.StringUtils;

public class ViewStaticPdpaPageActivity extends AppActivity {
	/**
	 * Starts as the "Url" extra and is replaced by a configured default only when that extra is
	 * empty; setupWebView reads it for both the cookie and the load.
	 */
	private String url;
	/**
	 * Title from the "AuditHeader" extra, upper-cased or replaced before it is shown in the action
	 * bar.
	 */
	private String auditHeader;
	private String auditType;
	/**
	 * Assigned in setupWebView before the WebViewClient is attached, so every callback that shows
	 * or dismisses it finds it set.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void initContent(Bundle savedInstanceState) {

		setContentView(LayoutIds.activityViewStaticPdpaPage);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Clears only the show-home flag, which hides the icon, while the up indicator enabled on
		// the line above stays on.
		getActionBar().setDisplayOptions(0,
				ActionBar.DISPLAY_SHOW_HOME);
		auditType = getIntent().getStringExtra("AuditType");
		url = getIntent().getStringExtra("Url");
		auditHeader = getIntent().getStringExtra("AuditHeader");
		
		
		// Each known audit type maps to its own settings key, and a non-empty Url extra always
		// wins. An unknown type keeps the extra as it is, and an unconfigured key yields ""
		// because that is the default passed in.
		if(auditType.equals("PDPA_CONSENT")){	
			if(url.equals("")){
				url = AppData.getSettingOrDefault(ConfigKey.pdpa_consent_url, "");
			}
		}else if(auditType.equals("TERMS_AND_CONDITIONS")){
			if(url.equals("")){
				url = AppData.getSettingOrDefault(ConfigKey.terms_conditions_url, "");
			}
		}else if(auditType.equals("WEBSITE_TERMS")){
			if(url.equals("")){
				url = AppData.getSettingOrDefault(ConfigKey.website_terms_url, "");
			}
		}else if(auditType.equals("PRIVACY_POLICY_FOR_ONLINE_SERVICE")){
			if(url.equals("")){
				url = AppData.getSettingOrDefault(ConfigKey.privacy_policy_url, "");
			}
		}else if(auditType.equals("MARKETING_MATERIAL_CONSENT")){
			if(url.equals("")){
				url = AppData.getSettingOrDefault(ConfigKey.marketing_material_consent_url, "");
			}
		}
		
		// In Korea only the accepted and alternate title strings are kept as given. An empty or
		// any other header becomes the default title string; for example, a header "Terms" matches
		// neither and shows the default title upper-cased.
		if(MarketUtils.enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id)) == CountryDialingCode.KOREA){
			if(auditHeader.equals("")){
				auditHeader = getString(StringIds.pdpaDefaultTitle);
				auditHeader = auditHeader.toUpperCase();
				getActionBar().setTitle(StringUtils.blackFontText(auditHeader));
			}else if (auditHeader.equals(getString(StringIds.pdpaAcceptedTitle))){
				auditHeader = auditHeader.toUpperCase();
				getActionBar().setTitle(StringUtils.blackFontText(auditHeader));
			}else if (auditHeader.equals(getString(StringIds.pdpaAlternateTitle))){
				auditHeader = auditHeader.toUpperCase();
				getActionBar().setTitle(StringUtils.blackFontText(auditHeader));
			}else{
				auditHeader = getString(StringIds.pdpaDefaultTitle);
				auditHeader = auditHeader.toUpperCase();
				getActionBar().setTitle(StringUtils.blackFontText(auditHeader));
			}
			
			
		}else{
			// Outside Korea any non-empty header is shown upper-cased, and an empty one shows the
			// fixed "PDPA CONSENT" text.
			if (auditHeader.equals("")){
				auditHeader = auditHeader.toUpperCase();
				getActionBar().setTitle(StringUtils.blackFontText("PDPA CONSENT"));
			}else{
				auditHeader = auditHeader.toUpperCase();
				getActionBar().setTitle(StringUtils.blackFontText(auditHeader));
			}
		}
		
		// Runs last because it loads the url resolved above and, in Korea, sets a cookie for that
		// url.
		setupWebView();
	}

	@Override
	protected void onResumeContent() {

	}
	
	/**
	 * Returns result code 2 instead of the default cancelled result, matching the home-icon branch
	 * so the caller handles both exits alike.
	 */
	@Override
	public void onBackPressed() {
		// Overriding the back button
		Intent intent = new Intent();

		intent.putExtra("PageType", 2);
		setResult(2, intent);
		finish();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(MenuIds.viewStaticPdpaPage, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the up/home item is handled here; items from the inflated menu go to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent();

			intent.putExtra("PageType", 2);
			setResult(2, intent);
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Setup the WebView containing the content of the URL.
	 */
	private void setupWebView() {
		progressDialog = DialogUtils.createProgressDialog(this, null, null, false, false);
		WebView webView = (WebView) findViewById(ViewIds.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Compares the raw market id with the Korea code, the same test initContent makes through
		// enumFromCode.
		if (AppData.getInteger(ConfigKey.market_id) == CountryDialingCode.KOREA.getCode()) {
			webView.getSettings().setUseWideViewPort(false);
			
			// The "wos-skin=mobile;" cookie is set for the page url before loadUrl at the end of
			// this method, so it is in place for the load; sync flushes it through the
			// CookieSyncManager API.
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
			cookieManager.setCookie(url, "wos-skin=mobile;");
			cookieSyncManager.sync();
		}
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				progressDialog.dismiss();
				super.onFormResubmission(view, dontResend, resend);
			}

			// Fires for each resource, so the dialog usually closes when the first resource
			// arrives rather than when the whole page finishes.
			@Override
			public void onLoadResource(WebView view, String url) {
				progressDialog.dismiss();
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Skips showing while the activity is finishing, because its window may already be
				// going away.
				if (!ViewStaticPdpaPageActivity.this.isFinishing()){
					progressDialog.show();
				}
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				progressDialog.dismiss();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				progressDialog.dismiss();
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public void onReceivedLoginRequest(WebView view, String realm,
					String account, String args) {
				progressDialog.dismiss();
				super.onReceivedLoginRequest(view, realm, account, args);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				progressDialog.dismiss();
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				progressDialog.dismiss();
				super.onScaleChanged(view, oldScale, newScale);
			}

			@Override
			public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
				progressDialog.dismiss();
				super.onUnhandledKeyEvent(view, event);
			}
		});
		
		webView.loadUrl(url);
	}
}
