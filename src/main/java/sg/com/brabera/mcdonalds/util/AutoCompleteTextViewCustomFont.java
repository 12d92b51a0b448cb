/*
 * Auto-complete text field that loads a bundled font picked by a styleable font key and can hand
 * the cut, copy and paste menu actions to an outside listener. At construction the key from XML is
 * mapped to an asset path. For the vi-VN and el-CY locales that path is swapped for a substitute
 * face. The result is loaded as the typeface, and an unknown or absent key falls back to the
 * condensed regular face. Once a ClipboardListener is registered, onTextContextMenuItem sends the
 * three clipboard actions to it.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.Locale;

import res.ResStyleable;

public class AutoCompleteTextViewCustomFont extends AutoCompleteTextView {
    /**
     * Parallel to fontPaths: the key at index i selects the path at index i, so both arrays must
     * keep the same length and order.
     */
    public static final String fontKeys[] = {"roboto_black", "flama_condensed", "roboto_condensed_regular"};
    public static final String fontPaths[] = {"fonts/Roboto-Black.ttf", "fonts/flamacondensed-medium-webfont.ttf", "fonts/RobotoCondensed-Regular.ttf", };

    private Context context;
    private ClipboardListener listener;

    public interface ClipboardListener {
        boolean onCut();
        boolean onCopy();
        boolean onPaste();
    }

    /**
     * Linear search of fontKeys; for example "flama_condensed" matches index 1 and returns the
     * second path. A null or unmatched key returns null, which applyCustomFont treats as a request
     * for the default face.
     */
    private String resolveFontName(String fontKey) {
        if (fontKey == null)
            return null;

        for (int i = 0; i < fontKeys.length; ++i) {
            if (fontKeys[i].equals(fontKey))
                return fontPaths[i];
        }
        return null;
    }

    public AutoCompleteTextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
        this.context = context;
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, ResStyleable.CustomFont, 0, 0);
        try {
            String fontName = resolveFontName(a.getString(ResStyleable.CustomFont_fontName));
            Locale current = getResources().getConfiguration().locale;
            // Built as language-country, so a vi_VN locale gives "vi-VN"; a locale with no country
            // gives "vi-", which never matches the substitutions below.
            String locale = current.getLanguage() + "-" + current.getCountry();
            if (fontName != null) {
                // Open Sans substitutes for the vi-VN and el-CY locales
                if ((locale.equals("vi-VN") || locale.equals("el-CY")) && fontName.equals("fonts/Roboto-Black.ttf"))
                    fontName = "fonts/OpenSans-ExtraBold.ttf";
                if ((locale.equals("vi-VN") || locale.equals("el-CY")) && fontName.equals("fonts/flamacondensed-medium-webfont.ttf"))
                    fontName = "fonts/OpenSans-CondBold.ttf";
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontName);
                setTypeface(tf);
            } else {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
                setTypeface(tf);
            }
        } finally {
            // In finally so the TypedArray is returned even when createFromAsset throws for a
            // missing asset.
            a.recycle();
        }
    }

    @Override
    public boolean onTextContextMenuItem (int id)  {
        // With a listener set, its result is returned and the default cut, copy or paste is
        // skipped; without one, or for any other id, the base handling runs.
        switch (id) {
            case android.R.id.cut:
                if (listener != null)
                    return listener.onCut();
                break;

            case android.R.id.copy:
                if (listener != null)
                    return listener.onCopy();
                break;

            case android.R.id.paste:
                if (listener != null)
                    return listener.onPaste();
                break;

            default:
                break;
        }
        return super.onTextContextMenuItem(id);
    }

    public void setOnClipBoardListener(ClipboardListener listener) {
        this.listener = listener;
    }

}
