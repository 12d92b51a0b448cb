/*
 * Shows the customer's saved-cards web page in a WebView. On creation it configures the WebView,
 * and FetchCardsUrlTask then fetches the page URL. The result is rebuilt through java.net.URI so
 * that characters illegal in URL components get quoted, then it is loaded and a progress dialog is
 * shown until a page finishes. Navigating to any URL containing "home.html" closes the activity.
 * The intent's extra_url is stored but overwritten by the fetched URL before anything is loaded.
 */
package sg.com.brabera.mcdonalds.activity.card;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.config.AppData;

import app.navigation.AppActivity;
import app.navigation.TaskRunner;

import app.tasks.FetchCardsUrlTask;
import app.tasks.ProgressDialogTask;

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetMyCardsURLResponse;

public class SavedCardWebviewActivity extends AppActivity {

    private WebView webView;
    private ProgressDialog progressDialog;
    private String myCardsUrl;

    @Override
    protected void initContent(Bundle savedInstanceBundle) {
        setContentView(LayoutIds.savedCardWebviewActivity);

        // This extra is only stored; a successful fetch replaces it, and it is never loaded
        // itself.
        this.myCardsUrl = getIntent().getStringExtra("extra_url");

        this.webView = (WebView) findViewById(ViewIds.myCardsWebView);

        // The saved locale is restored before the title string is looked up, so the title uses the
        // saved language.
        LocaleManager.restoreSavedLocale(this);
        setTitle(this.getResources().getString(StringIds.myCardsTitle));

        getActionBar().setDisplayHomeAsUpEnabled(true);
        // hide the home icon.
        this.getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        // Settings and clients must be in place before the asynchronous fetch calls loadUrl.
        configureWebView();
        loadMyCards();
    }

    @Override
    protected void onResumeContent() {
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()) {
            AnalyticsTracker.getInstance().trackScreenView("My Cards");
        }
    }

    private void loadMyCards() {

        ProgressDialogTask<GetMyCardsURLResponse> progress = new ProgressDialogTask<GetMyCardsURLResponse>(
                SavedCardWebviewActivity.this, true) {

            @Override
            protected void onResult(Throwable error, GetMyCardsURLResponse response) {
                // On a fetch error only a toast appears; nothing loads, no dialog is shown, and
                // the screen stays open.
                if (error != null) {
                    Toast.makeText(getActivity(), StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                } else {
                    SavedCardWebviewActivity.this.myCardsUrl = response.getMyCardsURL();
                    try {
                        java.net.URL url = new java.net.URL(myCardsUrl);
                        // The multi-argument URI constructor quotes characters that are illegal in
                        // each component. For example, a space in the path becomes "%20". A URL
                        // that still fails to parse shows a toast and skips the dialog.
                        java.net.URI uri = new java.net.URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
                                url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                        url = uri.toURL();
                        webView.loadUrl(String.valueOf(url));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), StringUtils.getErrorText(e), Toast.LENGTH_LONG).show();
                        return;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), StringUtils.getErrorText(e), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The dialog is shown only once loading has begun, and onPageFinished
                    // dismisses it.
                    showProgress();
                }
            }
        };
        FetchCardsUrlTask call = new FetchCardsUrlTask(progress);
        TaskRunner.execute(call, new Void[0]);
    }

    /**
     * The null check covers calls made before showProgress ever ran, such as an early page finish
     * or onDestroy after a failed fetch.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * JavaScript and DOM storage are on; file access and automatic popups are off.
     */
    public void configureWebView() {
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setSupportMultipleWindows(false);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Block mixed content and allow third party cookies
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        this.webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished page dismisses the dialog, so it closes at the first page that
                // completes.
                dismissProgress();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            // This overload is used from API 24, and the String overload below serves older
            // versions. Both apply the same "home.html" check. Returning false lets the WebView
            // keep loading the URL itself, even while the activity finishes.
            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                if (url.contains("home.html")) {
                    dismissProgress();
                    finish();
                }
                return false;


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                if (url.contains("home.html")) {
                    dismissProgress();
                    finish();
                }
                return false;
            }

        });

        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                return super.onJsAlert(view, url, message, result);

            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, final android.webkit.JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
                return super.onJsConfirm(view, url, message, result);

            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

    }

    public void showProgress() {
        progressDialog = DialogUtils.createProgressDialog(this, getString(StringIds.progressTitle), getString(StringIds.progressMessage), false, false);
        progressDialog.show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed on destroy so that it does not outlive the activity's window.
        super.onDestroy();
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
