/*
 * Button that loads a bundled typeface picked by the CustomFont styleable key. It uses the same
 * key-to-path table, vi-VN/el-CY substitution and condensed-regular fallback as the other
 * custom-font widgets in this package.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Locale;

import res.ResStyleable;

public class ButtonCustomFont extends Button {
    /**
     * Index-aligned with fontPaths; adding a font means appending to both arrays at the same
     * position.
     */
    public static final String fontKeys[] = {"roboto_black", "flama_condensed", "roboto_condensed_regular"};
    public static final String fontPaths[] = {"fonts/Roboto-Black.ttf", "fonts/flamacondensed-medium-webfont.ttf", "fonts/RobotoCondensed-Regular.ttf", };


    /**
     * Returns the path paired with a matching key, e.g. "roboto_black" gives the path at index 0,
     * or null for a null or unknown key.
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

    public ButtonCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, ResStyleable.CustomFont, 0, 0);
        try {
            String fontName = resolveFontName(a.getString(ResStyleable.CustomFont_fontName));
            Locale current = getResources().getConfiguration().locale;
            String locale = current.getLanguage() + "-" + current.getCountry();
            // Null means no usable key; the else branch then loads the condensed regular face,
            // which is the same file the third key maps to.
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
            // Recycled in finally so the styled attributes are released even if the asset load
            // throws.
            a.recycle();
        }
    }
}
