/*
 * Displays one page in a WebView or hands a URL off, chosen from the launching intent in three
 * ways: an int CODE extra looks up a stored page, a STATIC_PAGE bundle carries the content and
 * flags directly, and otherwise a WEBPAGE_URL extra is opened. initContent first checks that
 * AppData holds static pages; when the list is null or empty it runs a ProgressDialogTask wrapped
 * in LocaleSetupTask and calls loadPage only if that task succeeds, else it calls loadPage
 * directly. loadPage installs a WebViewClient that shows a progress dialog when a page starts and
 * dismisses it on finish, on error and on most other callbacks.
 */
package sg.com.brabera.mcdonalds.activity.about;

import address.format.CustomerService;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.config.AppData;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import app.tasks.LocaleSetupTask;
import app.tasks.ProgressDialogTask;

import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import java.util.HashMap;
import java.util.Map;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.StaticPage;

import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;

public class ViewStaticPageActivity extends AppActivity {
	/**
	 * Created anew on each loadPage call and shown or dismissed only by the WebViewClient
	 * callbacks.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set to this in initContent before loadPage runs, so the anonymous client can ask whether the
	 * activity is finishing.
	 */
	private Activity activity;

	private void loadPage() {
		progressDialog = DialogUtils
				.createProgressDialog(this, null, null, false, false);
		WebView webView = (WebView) findViewById(ViewIds.web_view);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				progressDialog.dismiss();
				super.onFormResubmission(view, dontResend, resend);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// This fires for each resource the page loads, so the dialog can close well before
				// onPageFinished.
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
				// Skips showing the dialog while the activity is going away, since a dialog cannot
				// be shown for a window that is being torn down.
				if (!(activity.isFinishing()))
					progressDialog.show();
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
		// -1 is the default when the extra is absent; any code of 0 or more takes the lookup
		// branch, e.g. code 3 fetches the stored page with code 3.
		int code = getIntent().getIntExtra(MarketUtils.ParamKey.CODE.name(), -1);
		Bundle staticPageBundle = getIntent().getBundleExtra(MarketUtils.ParamKey.STATIC_PAGE.name());
		if (code > -1) {
			StaticPage staticPage = AppData.getInstance().findStaticPageByCode(code);
			setTitle(staticPage.getDescription());
			// External stored pages hold a URL as content and are handed off to be opened; others
			// are HTML loaded straight into the web view.
			if(staticPage.getExternalPage()){
				IntentLauncher.openUrlAndFinish(this, staticPage.getPageContent(), true);
			}else{
				webView.loadDataWithBaseURL(null, staticPage.getPageContent(), "text/html", MarketUtils.encoding, null);
			}
				
		}else if(staticPageBundle!=null){
			
			String pageContent = staticPageBundle.getString("pageContent");
			String pageTitle = staticPageBundle.getString("pageTitle");
			// Bundle.getBoolean returns false for a missing key, so a bundle without these flags
			// shows pageContent as inline HTML.
			Boolean externalPage = staticPageBundle.getBoolean("externalPage");
			Boolean launchBrowser = staticPageBundle.getBoolean("launchBrowser");
			String acceptLanguage = staticPageBundle.getString("acceptLanguage");
			Map<String, String> headers = new HashMap<String, String>();
			
			// The header is added only when a language is given; otherwise loadUrl gets an empty
			// header map.
			if(acceptLanguage!=null){
				headers.put("Accept-Language", acceptLanguage);
				DebugLogger.debug(ViewStaticPageActivity.class,"set accept language to " + acceptLanguage);				
			}
			
			if(pageTitle!=null){
				setTitle(pageTitle);	
			}	
						
			
			// launchBrowser true hands pageContent off as a URL; otherwise externalPage true loads
			// it as a URL with the headers, and false renders it as HTML.
			if(!launchBrowser){
				if (!externalPage) {
					webView.loadDataWithBaseURL(null, pageContent, "text/html", MarketUtils.encoding, null);
				} else {
					// JavaScript is enabled only for pages loaded by URL, not for inline HTML
					// content.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.loadUrl(pageContent, headers);
				}
			}else{
				IntentLauncher.openUrlAndFinish(this, pageContent, true);
			}
			
		}

		else {
			// Reached when there is neither a valid code nor a bundle; the generic title is set
			// before the URL is handed off.
			setTitle(getString(StringIds.web_page_title));
			String url = getIntent().getStringExtra(MarketUtils.ParamKey.WEBPAGE_URL.name());
			IntentLauncher.openUrlAndFinish(this, url, true);
		}
	}

	private void fetchPages() {
		ProgressDialogTask<Void> task = new ProgressDialogTask<Void>(this) {
			@Override
			protected void onResult(Throwable exception, Void data) {
				// On failure a toast shows the error and loadPage is never called, so the web view
				// stays blank.
				if (exception != null) {
					Toast.makeText(ViewStaticPageActivity.this.getBaseContext(),
							StringUtils.getErrorText(exception),
							Toast.LENGTH_SHORT).show();
				} else {
					loadPage();
				}

			}

		};
		task.setMessage(getString(StringIds.loading_pages));
		
		// The fetch task runs inside LocaleSetupTask, and onResult is what calls loadPage on
		// success.
		TaskRunner.execute(new LocaleSetupTask(task), new Void[0]);
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		activity = this;
		setContentView(LayoutIds.activity_view_static_page);
		if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
			if (!AnalyticsTracker.getInstance().isContainersPresent()) {
				TagManager tagManager = TagManager.getInstance(this);
				DataLayer dataLayer = tagManager.getDataLayer();
				dataLayer.pushEvent("openScreen",
						DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(),
								"loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName",
								"StaticPageScreen"));
			}
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		// Static pages must be fetched before a page can be shown
		if (AppData.getInstance().getStaticPages() == null
				|| (AppData.getInstance().getStaticPages().isEmpty())) {
			this.fetchPages();
		} else {
			this.loadPage();
		}

	}

	@Override
	protected void onResumeContent() {
		if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
			if (AnalyticsTracker.getInstance().isContainersPresent()) {
				AnalyticsTracker.getInstance().trackScreenView("Static Page");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.menu_static_page, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up finishes this screen and returns to the previous one, unlike the other about
			// screens, which open home.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
