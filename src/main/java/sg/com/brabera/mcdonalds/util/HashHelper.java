/*
 * Provides uppercase hex encoding, null-returning wrappers around PbeCipher, and an MD5 token
 * built from the current customer's Base64 user name.
 */
package sg.com.brabera.mcdonalds.util;

import android.util.Base64;

import java.security.MessageDigest;

import app.config.CustomerSession;

public class HashHelper {

	static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Emits two characters per byte; the mask after the shift drops sign extension, so byte 0xAB
	 * (-85) gives 'A' then 'B'.
	 */
	protected static String toHex(byte[] bytes) {
		StringBuffer buf = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			buf.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
			buf.append(HEX_DIGITS[bytes[i] & 0x0f]);
		}
		return buf.toString();
	}

	/**
	 * Returns null both for a null argument and for any exception from PbeCipher, so callers
	 * cannot tell the two apart.
	 */
	public String decrypt(String key, String data) {
		if (key == null || data == null) {
			return null;
		}
		try {
			return PbeCipher.decrypt(key, data);
		} catch (Exception e) {
			return null;
		}
	}

	public String encrypt(String key, String data) {
		if (key == null || data == null) {
			return null;
		}
		try {
			return PbeCipher.encrypt(key, data);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Base64.DEFAULT wraps lines and ends with a newline, both stripped here; any exception yields
	 * "".
	 */
	public String getUserNameBase64() {
		String encodedUserNameString = "";
		try {
		 encodedUserNameString = Base64.encodeToString(CustomerSession.getInstance().getCustomer().getUserName().getBytes(MarketUtils.encoding), Base64.DEFAULT);
		 encodedUserNameString = encodedUserNameString.replaceAll("\\r|\\n", "");
		}
		catch(Exception ex) {
			
		}
		return encodedUserNameString;
	}

	/**
	 * MD5 over a fixed prefix followed by the Base64 user name, returned as 32 uppercase hex
	 * characters.
	 */
	public String computeMd5Token()
	{
		byte[] digest = null;
		try {
			digest = MessageDigest.getInstance("MD5").digest(("TOKEN_SALT_PLACEHOLDER" + getUserNameBase64()).toString().getBytes(MarketUtils.encoding));

		} catch (Exception e) {

		}
		return toHex(digest);
	}

}
