/*
 * Provides static helpers for a lowercase hex SHA-1 digest of a string and for AES encryption and
 * decryption between a string and a byte array. Both cipher methods use the one class-level key
 * and the same transformation, so bytes from encrypt come back to the same text through decrypt.
 * Failures are logged, not thrown, and become an empty string or null.
 */
package cz.obtetra.wd2.utils;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class Crypto {

    final static String ENCODING = "UTF-8";
    static final Key key = new SecretKeySpec(new byte[]
        {0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0}, "AES");
    static Logger logger = Logger.getLogger(Crypto.class);

	public static String sha1(String plaintext) {
		try {
	        MessageDigest mda;
            mda = MessageDigest.getInstance("SHA-1");
	        // getBytes() with no argument uses the platform default charset, not ENCODING; a null
	        // plaintext throws NullPointerException here.
	        mda.update(plaintext.getBytes());
	        byte[] digest = mda.digest();
	        return convertToHex(digest);
		} catch (NoSuchAlgorithmException e) {
			logger.error("", e);
		}
		// Reached only when SHA-1 is unavailable, so callers see an empty string instead of an
		// exception.
		return "";
	}

	/**
	 * Writes two lowercase hex digits per byte, high half first. For byte 0x3C the first pass
	 * gives halfbyte 3 and appends '3', the second gives 12 and appends 'a' + 2 = 'c', so "3c"; a
	 * 20-byte SHA-1 digest yields 40 characters.
	 */
	static String convertToHex(byte[] data) { 
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) { 
            // The mask is needed because a negative byte is sign-extended to int before the shift:
            // 0xF0 (-16) >>> 4 gives a large int, and & 0x0F reduces it to 15.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do { 
                if ((0 <= halfbyte) && (halfbyte <= 9)) 
                    buf.append((char) ('0' + halfbyte));
                else 
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        } 
        return buf.toString();
    } 
	
    public static byte[] encrypt(String message ) {
    	// Null or empty input returns null, not an empty array; null is also returned when any
    	// exception is caught below.
    	if (message == null || message.length() == 0) return null;
    	byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] sourceData = message.getBytes(ENCODING);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encrypted = cipher.doFinal(sourceData);
        } catch (Exception e) {
            logger.error("", e);
        }
        return encrypted;
    }
    
    public static String decrypt(byte[] message ) {
    	if (message == null || message.length == 0) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(message);
            return new String(decrypted, ENCODING);

        } catch (IllegalBlockSizeException e) {
            logger.error("Cannot read encrypted message, probably ok");
        } catch (Exception e) {
            logger.error("", e);
        }
        return null;
    }
	
}
