package com.app.appslab.LotsTV.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the texts that the web services send: Base64 of a 16-byte IV followed by the
 * AES/CBC/PKCS5Padding ciphertext, with the UTF-8 bytes of the key.
 */
public class AesCipher {

    private final String data;

    private AesCipher(String data) {
        this.data = data;
    }

    /**
     * The result holds null when the text is not a valid cipher text for this key.
     */
    public static AesCipher decrypt(String key, String text) {
        try {
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(bytes, 0, 16)));
            return new AesCipher(new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return new AesCipher(null);
        }
    }

    public String getData() {
        return data;
    }
}
