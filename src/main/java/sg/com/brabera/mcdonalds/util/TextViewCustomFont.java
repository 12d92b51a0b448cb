/*
 * Sets a text view's typeface from a font file in the app assets, chosen by a custom font name
 * attribute, and keeps the textStyle attribute on top of it. The name is mapped to a file through
 * two index-aligned arrays, two files are swapped for OpenSans ones in the vi-VN and el-CY
 * locales, and missing or unknown names fall back to RobotoCondensed-Regular.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

import res.ResStyleable;

/**
 * Text view that loads its typeface from the assets, chosen by the font name attribute.
 */
public class TextViewCustomFont extends TextView {

    /**
     * Index-aligned with fontFiles: the name at a position selects the file at the same position,
     * so both arrays must be changed together.
     */
    public static final String fontNames[] =
            {
                    "roboto_black",
                    "flama_condensed",
                    "roboto_condensed_regular",
                    "opensans_extrabold",
                    "opensans_condensedbold",
            };

    public static final String fontFiles[] =
            {
                    "fonts/Roboto-Black.ttf",
                    "fonts/flamacondensed-medium-webfont.ttf",
                    "fonts/RobotoCondensed-Regular.ttf",
                    "fonts/OpenSans-ExtraBold.ttf",
                    "fonts/OpenSans-CondBold.ttf"
            };

    /**
     * The only constructor declared, so the font is set once, at construction, from the given
     * attributes.
     */
    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ResStyleable.textViewCustomFont, 0, 0);
        try {
            // textStyle is read straight from the attributes, defaulting to 0 (normal), and passed
            // to setTypeface so bold or italic still apply to the loaded file.
            int style = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);

            String fontName = typedArray.getString(ResStyleable.textViewCustomFontName);

            // load font
            String fontFile = fontFileFor(fontName);

            Configuration configuration = getResources().getConfiguration();
            Locale locale = configuration.locale;
            // Builds a tag such as vi-VN from language and country to compare against the locales
            // below.
            String currentLocale = locale.getLanguage() + "-" + locale.getCountry();

            if (fontFile != null) {
                // vi-VN and el-CY use the OpenSans fonts in place of Roboto Black and Flama
                if (currentLocale.equals("vi-VN") || currentLocale.equals("el-CY")) {
                    if (fontFile.equals("fonts/Roboto-Black.ttf")) {
                        fontFile = "fonts/OpenSans-ExtraBold.ttf";
                    }
                }

                if (currentLocale.equals("vi-VN") || currentLocale.equals("el-CY")) {
                    if (fontFile.equals("fonts/flamacondensed-medium-webfont.ttf")) {
                        fontFile = "fonts/OpenSans-CondBold.ttf";
                    }
                }

                // Creates a new Typeface from the asset on each construction.
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontFile), style);
            }
            else {
                // Missing or unrecognised font names land here.
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf"), style);
            }
        }
        finally {
            // Recycled in finally so the typed array is released even if loading the font throws.
            typedArray.recycle();
        }
    }

    /**
     * Returns the file for an exact, case-sensitive name match, or null for null or unknown names;
     * for example, "roboto_black" gives fonts/Roboto-Black.ttf.
     */
    private String fontFileFor(String fontName) {
        if (fontName == null) {
            return null;
        }

        for (int i = 0; i < fontNames.length; i++) {
            if (fontNames[i].equals(fontName)) {
                return fontFiles[i];
            }
        }

        return null;
    }
}
