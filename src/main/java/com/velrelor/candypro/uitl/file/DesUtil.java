/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes
 * of a text key. encrypt encodes the cipher output as URL-safe Base64 with no padding or line
 * breaks, and decrypt reverses those same steps. A new Cipher is built for each call.
 */
package com.velrelor.candypro.uitl.file;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES under a text key; the cipher text is URL-safe Base64, so it fits an intent extra and a file name.
 */
public class DesUtil {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private final byte[] key;

    public DesUtil(String key) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec uses the first 8 key bytes and throws if there are fewer.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return cipher;
    }

    public String encrypt(String text) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)), FLAGS);
    }

    public String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, FLAGS)), StandardCharsets.UTF_8);
    }
}
