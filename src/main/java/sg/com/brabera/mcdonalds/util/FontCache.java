/*
 * Loads typefaces from app assets by path and keeps them in static fields, so repeated requests
 * get the same Typeface object. Four fixed paths each have their own slot; every other path shares
 * one slot.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontCache {

    private static Typeface robotoBlack;
    private static Typeface flamaCondensedMedium;
    private static Typeface defaultTypeface;
    private static String defaultFont;
    private static Typeface openSansExtraBold;
    private static Typeface openSansCondBold;

    /**
     * The context is used only for its AssetManager when a font is first loaded; the path must be
     * non-null, since equals is called on it.
     */
    public static Typeface getTypeface(Context context, String font) {

        if(font.equals("fonts/Roboto-Black.ttf"))
        {
            if(robotoBlack == null) {
                robotoBlack = Typeface.createFromAsset(context.getAssets(), font);
            }
            return robotoBlack;
        }
        else if(font.equals("fonts/flamacondensed-medium-webfont.ttf"))
        {
            if(flamaCondensedMedium == null) {
                flamaCondensedMedium = Typeface.createFromAsset(context.getAssets(), font);
            }
            return flamaCondensedMedium;
        }
        else if(font.equals("fonts/OpenSans-ExtraBold.ttf"))
        {
            if(openSansExtraBold == null) {
                openSansExtraBold = Typeface.createFromAsset(context.getAssets(), font);
            }
            return openSansExtraBold;
        }
        else if(font.equals("fonts/OpenSans-CondBold.ttf"))
        {
            if(openSansCondBold == null) {
                openSansCondBold = Typeface.createFromAsset(context.getAssets(), font);
            }
            return openSansCondBold;
        }
        else {
            // The shared slot holds one font, so alternating between two unlisted paths reloads
            // the asset on each switch.
            if (defaultTypeface == null || !font.equals(defaultFont)) {
                defaultTypeface = Typeface.createFromAsset(context.getAssets(), font);
                defaultFont = font;
            }
            return defaultTypeface;
        }
    }

}
