package sg.com.brabera.mcdonalds.util;

import android.util.Base64;

/**
 * Base64 of keys and encrypted bytes, without line breaks.
 */
final class Base64Codec {

    private Base64Codec() {
    }

    static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
