/*
 * Static text helpers: styled spans with bundled fonts, ASCII character counts, masking and
 * parsing, resource lookups by id or by built name, error-message selection and list filtering.
 * Resource lookups go through the App singleton, so the app must be set up first. Error text is
 * resolved in steps: getErrorText routes ApiException codes to getErrorMessage, which tries debug
 * and normal named strings before a generic one.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.api.ApiException;
import app.navigation.App;
import app.config.AppData;
import res.StringIds;
import sg.com.brabera.wos.rests.v2.data.business.Advertisement;
import sg.com.brabera.wos.rests.v2.data.business.Product;

public class StringUtils {
    public static SpannableString blackFontText(String text)
    {
        Locale current = App.getInstance().getResources().getConfiguration().locale;
        String lang = current.getLanguage() + "-" + current.getCountry();

        // Only the two listed language-country pairs get the condensed bold face; all other
        // locales get the black face. Text is uppercased with LocaleManager's locale, not the
        // configuration one.
        if(lang.equals("vi-VN") || lang.equals("el-CY")) {
            return applyFontSpan(text.toUpperCase(LocaleManager.getDefaultLocale()), new FontSpan(App.getInstance(), "fonts/OpenSans-CondBold.ttf"));
        } else {
            return applyFontSpan(text.toUpperCase(LocaleManager.getDefaultLocale()), new FontSpan(App.getInstance(), "fonts/Roboto-Black.ttf"));
        }
    }

    public static SpannableString upperCaseBoldText(String text) {
        Locale current = App.getInstance().getResources().getConfiguration().locale;
        String lang = current.getLanguage() + "-" + current.getCountry();
        // Same locale split as blackFontText, with a condensed medium face for the other locales.
        if(lang.equals("vi-VN") || lang.equals("el-CY")) {
            return applyFontSpan(text.toUpperCase(LocaleManager.getDefaultLocale()), new FontSpan(App.getInstance(),"fonts/OpenSans-CondBold.ttf"));
        } else {
            return applyFontSpan(text.toUpperCase(LocaleManager.getDefaultLocale()), new FontSpan(App.getInstance(),"fonts/flamacondensed-medium-webfont.ttf"));
        }
    }

    public static SpannableString condensedFontResText(int stringID) {
        return applyFontSpan(StringUtils.getStringRes(stringID), new FontSpan(App.getInstance(),"fonts/RobotoCondensed-Regular.ttf"));
    }

    public static SpannableString condensedFontText(String text) {
        return applyFontSpan(text, new FontSpan(App.getInstance(),"fonts/RobotoCondensed-Regular.ttf"));
    }

    public static SpannableString underlineText(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(),0, spannableString.length(),0);
        return spannableString;
    }

    public static SpannableString applyFontSpan(String text, FontSpan span) {
        SpannableString spannableString = new SpannableString(text);
        // Spans the whole string, exclusive at both ends, so text inserted at either edge won't
        // take the font.
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString applyFont(String text, FontSpan span) {
        return applyFontSpan(text, span);
    }

    /** Screen and menu titles take the same black font as the other action bar titles. */
    public static SpannableString formatTitle(String text) {
        return blackFontText(text);
    }

    /**
     * Counts only ASCII 0 to 9, so a1b22 gives 3 and other Unicode digits are ignored.
     */
    public static int countDigits(String text) {
        int digitCount = 0;
        for(int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if (('0' <= ch) && (ch <= '9')) {
                ++digitCount;
            }
        }
        return  digitCount;
    }

    /**
     * ASCII a to z only; accented letters aren't counted.
     */
    public static int countLowerCase(String txt) {
        int count = 0;
        for(int i = 0; i < txt.length(); ++i)
        {
            char upperCase = txt.charAt(i);
            if (('a' <= upperCase) && (upperCase <= 'z'))
            {
                ++count;
            }
        }
        return count;
    }

    /**
     * ASCII A to Z only.
     */
    public static int countUpperCase(String text) {
        int count = 0;
        for(int i = 0; i < text.length(); ++i)
        {
            char upperCase = text.charAt(i);
            if (('A' <= upperCase) && (upperCase <= 'Z'))
            {
                ++count;
            }
        }
        return count;
    }

    public static boolean isProductNameEmpty(Product product)
    {
        // True only when all three names are blank; a null product throws.
        return StringUtils.isBlank(product.getCartName()) && StringUtils.isBlank(product.getMenuName()) && StringUtils.isBlank(product.getVariationName());
    }
    public static String maskRange(String src, int start, int end) {
        // end must be below length, so the last character can never be masked; out-of-range or
        // empty ranges return src unchanged.
        if (start >= src.length() || start < 0 || end >= src.length() || end < 0) {
            return src;
        }
        if (start >= end) {
            return src;
        }
        // Replaces [start, end) with stars: (91234567, 2, 6) gives 91****67.
        String rep = "";
        for (int i = start; i < end; ++i)
        {
            rep += "*";
        }
        return src.substring(0, start) + rep +  src.substring(end, src.length());
    }

    public static SpannableString blackFontResText(int stringID) {
        String text = StringUtils.getStringRes(stringID);
        return blackFontText(text);
    }

    public static int parseLeadingInt(String s)
    {
        if (TextUtils.isEmpty(s))
            return -1;

        // A dot anywhere takes priority over a colon: 12:30 gives 12, 1.5:00 gives 1, and ab:cd or
        // text with neither gives -1.
        int colonPos = s.indexOf(":");
        if (s.contains("."))
        {
            colonPos = s.indexOf(".");
        }
        if (colonPos == -1)
            return -1;

        String sub = s.substring(0, colonPos);
        int v = -1;
        try
        {
            // Non-numeric prefixes leave v at -1.
            v = Integer.parseInt(sub);
        }
        catch (NumberFormatException e)
        {
        }
        return v;
    }


    public static SpannableStringBuilder boldSuffixText(String source, String attach) {
            StringBuilder sb = new StringBuilder();
            sb.append(source);
            sb.append(attach);
            SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(sb.toString());
            StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
            // The bold span starts at source length and covers only attach: (Total , 5.00) bolds
            // the last four chars.
            spannableStringBuilder.setSpan(boldStyle, sb.toString().length() - attach.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
    }

    public static boolean isBlank(String str) {
        // trim drops chars up to U+0020, so text of only tabs and newlines counts as blank.
        return str == null || str.isEmpty() || str.trim().isEmpty();
    }

    public static String getStringRes(int stringID) {
        // Uses the application resources rather than an activity's; getStringFromContext takes a
        // caller's context instead.
        return App.getInstance().getResources().getString(stringID);
    }

    public static String getString(int stringID) {
        return getStringRes(stringID);
    }

    public static String getStringFromContext(Context context, int stringId) {
        return context.getResources().getString(stringId);
    }

    public static String getErrorText(Throwable e)
    {
        // Every error is logged with its throwable before the text is chosen.
        DebugLogger.warnWithThrowable(StringUtils.class, "Error : ", e);
        if (e instanceof ApiException)
        {
            ApiException ex = (ApiException)e;
            // For this code the server message is shown as is; every other ApiException code maps
            // to a local string.
            if (ex.getCode() == MarketUtils.ResultCode.ERROR_COUPON_CODE_SUCCESS_PAYMENT_TYPE_UNMATCH.getCode())
            {
                return ex.getMessage();
            }
            else
            {
                return StringUtils.getErrorMessage(ex.getCode());
            }
        }
        else
        {
            return StringUtils.getStringRes(StringIds.generic_error);
        }
    }

    public static String getAdvertisementText(Advertisement advertisement) {
        // Builds the resource name from the type: type BANNER with an extra id looks up
        // advertisment_banner_item, and a missing name falls back to default_advertisement.
        String stringName = "advertisment_" + advertisement.getType().toLowerCase(LocaleManager.getDefaultLocale());
        if (!StringUtils.isBlank(advertisement.getExtraId())) {
            stringName = stringName + "_item";
        }
        return getStringByNameOr(stringName, StringIds.default_advertisement);
    }
    public static String getErrorMessage(int code) {
        int found = 0;
        // Debuggable builds first try error_debug_N, then all builds try error_N with N the
        // absolute code, so -123 looks up error_debug_123 then error_123.
        boolean debuggable =  (0 != (App.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (debuggable) {
            found = StringUtils.getStringResId("error_debug_" + Integer.toString(Math.abs(code)));
        }
        if (found == 0) {
            found = StringUtils.getStringResId("error_" + Integer.toString(Math.abs(code)));
        }
        if (found == 0) {
            found = StringIds.generic_error_code;
        }
        // The format argument is the customer hotline setting for the two address codes, otherwise
        // the numeric code itself.
        return StringUtils.getStringFormatted(found, (code == MarketUtils.ResultCode.ADDRESS_OUT_OF_BOUND.getCode() || code == MarketUtils.ResultCode.INVALID_ADDRESS.getCode() ? AppData.getSetting(MarketUtils.ConfigKey.default_cs_hotline) : code));
    }

    /**
     * null also returns false, since parseInt throws NumberFormatException for it.
     */
    public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        }
        catch(NumberFormatException e) {
            return false;
        }
    }


    public static int getStringResId(String stringName) {
        String pkgName = App.getInstance().getPackageName();
        // getIdentifier returns 0 for a missing name, which the callers below treat as not found.
        return  App.getInstance().getResources().getIdentifier(stringName, "string", pkgName);
    }

    public static String getStringByName(String stringName) {
        String resultText = null;
        int found = getStringResId(stringName);
        if (found != 0) {
            resultText= App.getInstance().getString(found);
        }
        // null when no string has that name.
        return resultText;
    }

    public static String getStringByNameOr(String stringName, int or) {
        int found = getStringResId(stringName);
        if (found > 0) {
            // A missing name falls back to the string with id or.
            return App.getInstance().getString(found);
        } else {
            return App.getInstance().getString(or);
        }
    }

    /**
     * data fills the resource's format specifiers in order.
     */
    public static String getStringFormatted(int resId, Object ... data) {
        return App.getInstance().getResources().getString(resId, data);
    }

    public static void addValidationWatcher(EditText editText, Context context, EditText compareEditText) {
        editText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                Log.v("onTextChanged", "i :: " + i + "i1 :: " + i1 +"i2 :: " + i2);
            }

            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The validator is a shared instance, so its context is reset on each change.
                FieldValidator validator = FieldValidator.getInstance();
                validator.setContext(context);
                String inputtedText = s.toString();

                // Empty text returns early and leaves any earlier error shown.
                if (TextUtils.isEmpty(inputtedText)) {
                    return;
                }

                String result = validator.validatePassword(inputtedText);
                if (result.equals(FieldValidator.successMessage)) {
                    editText.setError(null);
                } else {
                    editText.setError(result);
                }
                // Checked after validation, so a mismatch error replaces the validation result;
                // only edits in this field trigger the check, not edits in compareEditText.
                if (compareEditText != null) {
                    String otherText = compareEditText.getText().toString();
                    if (!inputtedText.equals(otherText)) {
                        editText.setError(StringUtils.getStringRes(StringIds.password_mismatch));
                    }
                }
            }
        });
    }

    public static List<String> distinctList(List<String> texts) {
        // Keeps the first occurrence of each string in input order, and contains makes this
        // quadratic; a null list gives a new empty list.
        List<String> results = new ArrayList<>(50);
        if (texts != null) {
            for (String s : texts) {
                if (!results.contains(s)) {
                    results.add(s);
                }
            }
            return results;
        }
        return new ArrayList<>();
    }

    public static List<String> nonEmptyList(List<String> texts) {
        List<String> results = new ArrayList<>();
        // texts must not be null, unlike in distinctList; null and empty strings are dropped,
        // blank ones kept.
        for (String s : texts) {
            if (s != null && !s.isEmpty()) {
                results.add(s);
            }
        }
        return results;
    }
}
