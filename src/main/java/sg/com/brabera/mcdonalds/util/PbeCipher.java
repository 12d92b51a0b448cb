/*
 * Encrypts and decrypts strings with a key derived from a password, using Base64 text for the
 * encrypted form. Both methods derive the key the same way from the shared salt and iteration
 * count, so text from encrypt is read back by decrypt only with the same password. Any failure is
 * printed and turned into an empty result.
 */
package sg.com.brabera.mcdonalds.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password based AES encryption with Base64 encoded output.
 */
public class PbeCipher {
	// 8-byte Salt
    private static byte[] salt = new byte[8];
    // Iteration count
    private static int iterationCount = 200;
    
    /**
     * Returns the UTF-8 text of the decrypted bytes, or an empty string if key derivation, Base64
     * decoding or decryption throws.
     */
    public static String decrypt(String key, String encryptedData) {
    	try {
    		PBEKeySpec pbeKeySpec = new PBEKeySpec(key.toCharArray(), salt, iterationCount);
    		// Derive the key, given password and salt
    		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY");

    		SecretKey secretKey = factory.generateSecret(pbeKeySpec);

    		// Decrypt the message
    		Cipher cipher = Cipher.getInstance(secretKey.getAlgorithm());

    		cipher.init(Cipher.DECRYPT_MODE, secretKey, new PBEParameterSpec(salt, iterationCount));
    		
                    byte[] mbytes = Base64.decode(encryptedData, Base64.DEFAULT);

    	    byte[] ciphertext = cipher.doFinal(mbytes);

    	    return new String(ciphertext, "UTF8");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	return "";
    }

    /**
     * Returns the Base64 text of the encrypted UTF-8 bytes, or an empty string on any exception;
     * an empty result cannot be told apart from a failure.
     */
    public static String encrypt(String key, String data) {
    	try {
    		PBEKeySpec pbeKeySpec = new PBEKeySpec(key.toCharArray(), salt, iterationCount);
    		// Derive the key, given password and salt
    		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY");
    		SecretKey secretKey = factory.generateSecret(pbeKeySpec);

    		// Encrypt the message
    		Cipher cipher = Cipher.getInstance(secretKey.getAlgorithm());

    		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new PBEParameterSpec(salt, iterationCount));

    	    byte[] ciphertext = cipher.doFinal(data.getBytes("UTF8"));

                    return Base64.encodeToString(ciphertext, Base64.DEFAULT);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	return "";
    }
}
