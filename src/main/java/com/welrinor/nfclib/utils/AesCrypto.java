/*
 * Turns text into AES cipher text and back, building a fresh Cipher for each call, so concurrent
 * calls share no cipher state.
 */
package com.welrinor.nfclib.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with the given 16-byte key and IV; the cipher text is URL-safe Base64 without padding,
 * so it stands in a URL query as it is.
 */
public final class AesCrypto {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private AesCrypto() {
    }

    public static String encrypt(String iv, String key, String plain) throws Exception {
        // PKCS5 padding always adds 1 to 16 bytes: "hello" (5 bytes) becomes one 16-byte block, 22
        // Base64 characters; a 16-byte plain text becomes 32 bytes, 43 characters.
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, BASE64_FLAGS);
    }

    public static String decrypt(String iv, String key, String cipherText) throws Exception {
        // Text that is not valid Base64 fails in decode; a wrong key or IV usually fails in
        // doFinal with a padding error.
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, iv, key).doFinal(Base64.decode(cipherText, BASE64_FLAGS));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String iv, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The strings' UTF-8 bytes are the key and IV as they are; AES accepts keys of 16, 24 or
        // 32 bytes and a 16-byte IV, and init throws on any other length.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
