/*
 * Text span that draws and measures with a typeface fetched from FontCache for an asset path.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class FontSpan extends TypefaceSpan {

    private Typeface typeface;

    public FontSpan(Context context, String typefacePath) {
        // Both overrides below replace the typeface, so this family name is never applied.
        super("monospace");
        typeface = FontCache.getTypeface(context, typefacePath);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
