/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding under one fixed 16-byte
 * key. encrypt draws a fresh random 16-byte IV, puts it in front of the cipher text and
 * Base64-encodes the whole without line breaks. decrypt reads exactly that layout back. Both
 * return null instead of throwing.
 */
package com.kitnew.ble.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with this project's own key; the random IV goes before the cipher text, all Base64.
 */
public class EncryptUtils {
    /**
     * The key is 16 ASCII characters, so AES runs with a 128-bit key.
     */
    private static final byte[] KEY = "dravanex-ble-sdk".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // copyOf keeps the IV in bytes 0-15 and makes room for the body after it. For example,
            // a 5-byte text pads to 16 bytes, giving 32 bytes before Base64.
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null on any failure.
     */
    public static String decrypt(String text) {
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV; the rest is the cipher text.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
