/*
 * Check box that applies a bundled typeface from the CustomFont styleable key, with the same
 * lookup, locale substitution and fallback as the other custom-font widgets. On older platform
 * versions it then widens its left padding.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import java.util.Locale;

import res.DimenIds;
import res.ResStyleable;

public class CheckBoxCustomFont extends CheckBox {
    /**
     * fontKeys[i] names fontPaths[i]; the two arrays must stay the same length.
     */
    public static final String fontKeys[] = {"roboto_black", "flama_condensed", "roboto_condensed_regular"};
    public static final String fontPaths[] = {"fonts/Roboto-Black.ttf", "fonts/flamacondensed-medium-webfont.ttf", "fonts/RobotoCondensed-Regular.ttf", };

    /**
     * Null and unmatched keys both yield null, which sends applyCustomFont to the default face.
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

    public CheckBoxCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, ResStyleable.CustomFont, 0, 0);
        try {
            String fontName = resolveFontName(a.getString(ResStyleable.CustomFont_fontName));
            Locale current = getResources().getConfiguration().locale;
            // Language and country joined by a hyphen, e.g. Greek in Cyprus gives "el-CY", which
            // is matched exactly below.
            String locale = current.getLanguage() + "-" + current.getCountry();
            if (fontName != null) {
                // Open Sans substitutes for the vi-VN and el-CY locales
                if ((locale.equals("vi-VN") || locale.equals("el-CY")) && fontName.equals("fonts/Roboto-Black.ttf"))
                    fontName = "fonts/OpenSans-ExtraBold.ttf";
                if ((locale.equals("vi-VN") || locale.equals("el-CY")) && fontName.equals("fonts/flamacondensed-medium-webfont.ttf"))
                    fontName = "fonts/OpenSans-CondBold.ttf";
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontName);
                this.setTypeface(tf);
            } else {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
                this.setTypeface(tf);
            }
        } finally {
            // Released in finally so an asset failure still frees the attributes.
            a.recycle();
        }

        // Runs after the font is set, and only below API 17. Left padding becomes eight times the
        // buttonPaddingLeft dimension, e.g. 4 px becomes 32 px; top, right and bottom keep their
        // current values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setPadding(getContext().getResources().getDimensionPixelSize(DimenIds.buttonPaddingLeft) * 8, this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        }
    }
}
