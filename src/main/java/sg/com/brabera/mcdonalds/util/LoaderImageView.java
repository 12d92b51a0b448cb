/*
 * Remote image view keyed by plain URL strings. Images are cached in an imgs folder inside the app
 * cache directory, each named by the URL's last path segment, and one placeholder serves every
 * URL.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.util.AttributeSet;

import java.io.File;

import app.navigation.App;
import res.DrawableIds;

public class LoaderImageView extends RemoteImageLayout<String> {
    public LoaderImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected File getCacheDirectory() {
        File cacheDir = new File(App.getInstance().getCacheDir(), "imgs");
        if (!cacheDir.isDirectory()) {
            cacheDir.mkdir();
        }
        return cacheDir;
    }

    @Override
    protected String getFileName(String url) {
        // E.g. "a/b/fries.png" gives "fries.png"; with no slash lastIndexOf is -1, so the whole
        // string is kept.
        if (url != null)
            return url.substring(url.lastIndexOf("/") + 1);
        return null;
    }

    @Override
    protected String encodeUrl(String url) {
        if (url != null)
            return url.replaceAll(" ", "%20");
        return null;
    }

    @Override
    protected int getPlaceholderResId(String url) {
        return DrawableIds.placeholder;
    }
}
