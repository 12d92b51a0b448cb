package sg.com.brabera.mcdonalds.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Utility class for the encryption functions
 */
public class RsaEncrypter {
	/**
	 * Encrypt with the given Base64 encoded public key
	 * @param data The data to be encrypted
	 * @param pubKeyPEM Base64 encoded public key
	 * @return Encrypted data, or an empty string on failure
	 */
	public static String encryptWithPublicKey(String data, String pubKeyPEM) {
		// An empty key returns "" without trying to encrypt. pubKeyPEM must not be null.
		if (!pubKeyPEM.isEmpty()) {
			try {
				byte[] base64PuKey = Base64Codec.decode(pubKeyPEM);
				X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(base64PuKey);
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);
		  
				// encrypt the message
				Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, pubKey);
				// getBytes uses the platform default charset.
				byte[] encrypted = cipher.doFinal(data.getBytes());
			
				return new String(Base64Codec.encode(encrypted));
			} catch (Exception e) {
				DebugLogger.debug(RsaEncrypter.class, e.getMessage());
			}
		}
		
		return "";
	}
}
