/*
 * Encrypts a string with AES under a key given as text and returns the result as Base64, or null
 * on any failure.
 */
package cz.obtetra.wd2.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Encrypts the login password for the server, which deciphers it with the same key.
 */
public class Security {

    public static final String SECRET_KEY = "wd2-terminal-key";

    static Logger logger = Logger.getLogger(Security.class);

    /**
     * AES of the UTF-8 text under the first 16 bytes of the key, as Base64 without line breaks.
     * Returns null when the cipher fails.
     */
    public static String encrypt(String text, String key) {
        try {
            // ECB with PKCS5 padding rounds the output up to the next full 16 bytes, so a 10-byte
            // text gives 16 bytes, which is 24 Base64 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Arrays.copyOf cuts a longer key to 16 bytes and pads a shorter one with zero bytes,
            // so the key is always 16 bytes long.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Every exception ends here, including a null text or key, so callers must be ready
            // for a null result.
            logger.error("", e);
        }
        return null;
    }
}
