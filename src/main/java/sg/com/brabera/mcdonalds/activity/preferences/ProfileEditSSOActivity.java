/*
 * Shows one web page in the screen's WebView, with the address taken from app settings according
 * to the session language, and a progress dialog over each page load. initContent picks the
 * address and stores it in url, creates the dialog, and then calls setupWebView. setupWebView
 * turns on JavaScript and DOM storage, installs a client and loads url. This order is required
 * because the client's callbacks use the dialog as soon as loading starts. The client shows the
 * dialog when a page starts and dismisses it on finish, errors, auth and SSL prompts, resource
 * loads, scale changes and unhandled keys.
 */
package sg.com.brabera.mcdonalds.activity.preferences;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.navigation.AppActivity;

import app.config.AppData;

import res.R;

import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.DialogUtils;

public final class ProfileEditSSOActivity extends AppActivity {
    /**
     * Created in initContent before setupWebView runs, and shared by every client callback, so it
     * must be non-null before any page begins loading.
     */
    private ProgressDialog progressDialog;

    /**
     * Address chosen from settings in initContent and read once by setupWebView for the initial
     * load.
     */
    private String url;

    /**
     * Each findViewById call resolves the same WebView. The settings and client are applied before
     * loadUrl, so the first page already runs with JavaScript, DOM storage and the dialog
     * handling.
     */
    private final void setupWebView() {
        ((WebView) findViewById(R.id.profile_edit_webView)).getSettings().setJavaScriptEnabled(true);
        ((WebView) findViewById(R.id.profile_edit_webView)).getSettings().setDomStorageEnabled(true);
        ((WebView) findViewById(R.id.profile_edit_webView)).setWebChromeClient(new WebChromeClient());
        ((WebView) findViewById(R.id.profile_edit_webView)).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Once finish has begun, the show is skipped, so a load that starts while leaving
                // does not raise the dialog again.
                if (!ProfileEditSSOActivity.this.isFinishing()) {
                    ProgressDialog progressDialog = ProfileEditSSOActivity.this.progressDialog;
                    progressDialog.show();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                ProgressDialog progressDialog = ProfileEditSSOActivity.this.progressDialog;
                progressDialog.dismiss();
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Runs for each resource a page requests, so the dialog can close before
                // onPageFinished is reached.
                ProgressDialog progressDialog = ProfileEditSSOActivity.this.progressDialog;
                progressDialog.dismiss();
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every callback below repeats the same dismiss, and dismissing a dialog that is
                // no longer showing has no effect.
                ProgressDialog progressDialog = ProfileEditSSOActivity.this.progressDialog;
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ProgressDialog progressDialog = ProfileEditSSOActivity.this.progressDialog;
                progressDialog.dismiss();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                ProgressDialog progressDialog = ProfileEditSSOActivity.this.progressDialog;
                progressDialog.dismiss();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                ProgressDialog progressDialog = ProfileEditSSOActivity.this.progressDialog;
                progressDialog.dismiss();
                // The base WebViewClient handling cancels the load, so the page stops with the
                // dialog already closed.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                ProgressDialog progressDialog = ProfileEditSSOActivity.this.progressDialog;
                progressDialog.dismiss();
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                ProgressDialog progressDialog = ProfileEditSSOActivity.this.progressDialog;
                progressDialog.dismiss();
                super.onUnhandledKeyEvent(view, event);
            }
        });
        WebView webView = (WebView) findViewById(R.id.profile_edit_webView);
        String str = this.url;
        webView.loadUrl(str);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile_edit_sso);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar2 = getActionBar();
        actionBar2.setDisplayOptions(0, 2);
        // Language code of the current locale, for example "en" for an English session.
        String sessionLanguage = LocaleManager.getLocale().getLanguage();
        // Starts as the literal to compare against, then is reused to hold the address setting
        // chosen below.
        String language = "en";
        // English sessions use the primary URL, any other language the second one
        if (language.equals(sessionLanguage)) {
            language = AppData.getSetting(MarketUtils.ConfigKey.sso_mcdonaldsapp_url);
        } else {
            language = AppData.getSetting(MarketUtils.ConfigKey.sso_mcdonaldsapp_url_second_lang);
        }
        // The parsed text becomes the address that setupWebView later loads.
        String obj = Uri.parse(language).toString();
        this.url = obj;
        // Must be assigned before setupWebView, because loading the page triggers onPageStarted,
        // which shows this dialog.
        ProgressDialog createDefaultProgressDialog = DialogUtils.getInstance().createDefaultProgressDialog(this);
        this.progressDialog = createDefaultProgressDialog;
        this.setupWebView();
    }

    @Override
    protected void onResumeContent() {
    }

    @Override
    public void finish() {
        // The lookup is checked for null before use. When the view is found, JavaScript is
        // switched off before the activity closes.
        if ((WebView) this.findViewById(R.id.profile_edit_webView) != null) {
            WebSettings settings = ((WebView) this.findViewById(R.id.profile_edit_webView)).getSettings();
            settings.setJavaScriptEnabled(false);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        new Intent().putExtra("PageType", 2);
        // Back always closes the screen instead of moving back through the WebView's history.
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This item closes the screen and consumes the event; every other item goes to the base
        // handling.
        if (item.getItemId() == 16908332) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
