/*
 * Edit text with the package's bundled-font handling plus an optional prefix drawn in front of the
 * input. The font is chosen like the other custom-font widgets but keeps the android:textStyle
 * from XML. PrefixDrawable draws the prefix as the left compound drawable. setPrefix builds it,
 * setPrefixVisible(true) attaches it and blanks the hint, and setPrefixVisible(false) removes it
 * and restores the hint captured at construction.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Locale;

import res.ResStyleable;

public class EditTextCustomFont extends EditText {
    public static final String fontKeys[] = {"roboto_black", "flama_condensed", "roboto_condensed_regular"};
    public static final String fontPaths[] = {"fonts/Roboto-Black.ttf", "fonts/flamacondensed-medium-webfont.ttf", "fonts/RobotoCondensed-Regular.ttf", };

    private String resolveFontName(String fontKey) {
        if (fontKey == null)
            return null;

        for (int i = 0; i < fontKeys.length; ++i) {
            if (fontKeys[i].equals(fontKey))
                return fontPaths[i];
        }
        return null;
    }

    // Draws the prefix text as a left compound drawable
    private class PrefixDrawable extends Drawable {
        private String prefixText = "";
        /**
         * Bounds are the prefix width in the view's paint plus 2 px, by the text size; e.g. a 40
         * px wide prefix at 30 px text gives 42 × 30. setCompoundDrawables uses these bounds as
         * they are.
         */
        public PrefixDrawable(String prefix) {
            prefixText = prefix;
            setBounds(0, 0, (int)getPaint().measureText(prefixText) + 2, (int)getTextSize());
        }
        @Override
        public void draw(Canvas canvas) {
            Paint paint = getPaint();
            // With no explicit prefix colour, the view's own text colours are adopted on first
            // draw and kept.
            if (prefixTextColors == null)
                prefixTextColors = getTextColors();
            paint.setColor(prefixTextColors.getColorForState(getDrawableState(), 0));

            // getLineBounds returns the baseline of the first line, so the prefix is drawn on that
            // baseline.
            int y = getLineBounds(0, null);
            canvas.drawText(prefixText, 0, canvas.getClipBounds().top + y, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            // getPaint is the view's own text paint, so this alpha also applies to the input text.
            getPaint().setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            //nothing
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    private PrefixDrawable prefixDrawable;
    private ColorStateList prefixTextColors;
    /**
     * Hint from XML, read before any prefix hides it; setPrefixVisible(false) puts it back.
     */
    private CharSequence originalHint;

    public EditTextCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalHint = getHint();
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, ResStyleable.CustomFont, 0, 0);
        try {
            String namespace= "http://schemas.android.com/apk/res/android";
            // Raw android:textStyle flags, defaulting to normal, passed to setTypeface so bold or
            // italic from XML still applies to the custom face.
            int textStyle = attrs.getAttributeIntValue(namespace,"textStyle",Typeface.NORMAL);
            String fontName = resolveFontName(a.getString(ResStyleable.CustomFont_fontName));
            Locale current = getResources().getConfiguration().locale;
            String locale = current.getLanguage() + "-" + current.getCountry();
            if (fontName != null) {
                // Open Sans substitutes for the vi-VN and el-CY locales
                if ((locale.equals("vi-VN") || locale.equals("el-CY")) && fontName.equals("fonts/Roboto-Black.ttf"))
                    fontName = "fonts/OpenSans-ExtraBold.ttf";
                if ((locale.equals("vi-VN") || locale.equals("el-CY")) && fontName.equals("fonts/flamacondensed-medium-webfont.ttf"))
                    fontName = "fonts/OpenSans-CondBold.ttf";
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontName);
                this.setTypeface(tf, textStyle);
            } else {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
                this.setTypeface(tf, textStyle);
            }
        } finally {
            a.recycle();
        }
    }

    public void setPrefix(String prefix) {
        // Only builds the drawable; it appears after a later setPrefixVisible(true).
        prefixDrawable = new PrefixDrawable(prefix);
    }

    public void setPrefixTextColor(int textColor) {
        prefixTextColors = ColorStateList.valueOf(textColor);
    }

    public void setPrefixVisible(boolean visible) {
        if (visible) {
            setHint("");
            // If setPrefix was never called, the hint is still cleared but nothing is drawn.
            if (prefixDrawable != null)
                setCompoundDrawables(prefixDrawable, null, null, null);
        } else {
            setHint(originalHint);
            // Clears all four compound drawables, not only the prefix.
            setCompoundDrawables(null, null, null, null);
        }
    }

    public void setPrefixTextColor(ColorStateList sltTextColor) {
        prefixTextColors = sltTextColor;
    }
}
