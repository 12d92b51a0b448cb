package testing;

import android.webkit.WebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's web view renders nothing here: this shadow keeps the form a screen posts, and
 * {@link #submit} sends it to the payment gateway as the page would, then tells the screen's
 * WebViewClient of the page the gateway sent it to.
 */
@Implements(WebView.class)
public class GatewayWebView extends ShadowWebView {
    String postedUrl;
    byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
    }

    static boolean posted(WebView view) {
        return ((GatewayWebView) Shadow.extract(view)).postedUrl != null;
    }

    static void submit(WebView view) throws IOException {
        GatewayWebView shadow = Shadow.extract(view);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadow.postedUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(shadow.postedData);
        }
        String next = connection.getHeaderField("Location");
        connection.disconnect();
        shadow.postedUrl = null;
        shadow.getWebViewClient().onPageFinished(view, next);
    }
}
