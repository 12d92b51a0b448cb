/*
 * Shows a web page as the whole screen: initContent creates a WebView, makes it the content and
 * loads the URL from the intent's "URL" extra.
 */
package sg.com.brabera.mcdonalds.activity.orderConfirmation;

import android.os.Bundle;
import android.webkit.WebView;

import app.navigation.AppActivity;

/**
 * The click-ring-win terms page (extra URL).
 */
public class CRWTnCActivity extends AppActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        WebView page = new WebView(this);
        setContentView(page);
        page.loadUrl(getIntent().getStringExtra("URL"));
    }
}
