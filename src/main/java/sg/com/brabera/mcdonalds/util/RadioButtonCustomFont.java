/*
 * Radio button that loads a bundled typeface from the CustomFont styleable key, with the same
 * lookup, vi-VN/el-CY substitution and condensed-regular fallback as the other custom-font
 * widgets. On newer platform versions it then sets fixed padding.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import java.util.Locale;

import res.DimenIds;
import res.ResStyleable;

public class RadioButtonCustomFont extends RadioButton {
    /**
     * Parallel arrays: a key at index i resolves to the path at index i.
     */
    public static final String fontKeys[] = {"roboto_black", "flama_condensed", "roboto_condensed_regular"};
    public static final String fontPaths[] = {"fonts/Roboto-Black.ttf", "fonts/flamacondensed-medium-webfont.ttf", "fonts/RobotoCondensed-Regular.ttf", };

    /**
     * Null or unmatched keys return null, and applyCustomFont then uses the default face.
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

    public RadioButtonCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, ResStyleable.CustomFont, 0, 0);
        try {
            String fontName = resolveFontName(a.getString(ResStyleable.CustomFont_fontName));
            Locale current = getResources().getConfiguration().locale;
            // Locale as language-country, e.g. "vi-VN"; a locale without a country ends in a bare
            // hyphen and matches neither substitution.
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
            // In finally so the attributes are freed even when an asset is missing and
            // createFromAsset throws.
            a.recycle();
        }

        // From API 17 on, all four paddings are replaced by the buttonPadding dimensions,
        // overriding any padding set in XML; older versions keep the XML padding.
        if (Build.VERSION.SDK_INT >= 17) {
            setPadding(getContext().getResources().getDimensionPixelSize(DimenIds.buttonPaddingLeft), getContext().getResources().getDimensionPixelSize(DimenIds.buttonPaddingTop), getContext().getResources().getDimensionPixelSize(DimenIds.buttonPaddingRight), getContext().getResources().getDimensionPixelSize(DimenIds.buttonPaddingBottom));
        }
    }
}
