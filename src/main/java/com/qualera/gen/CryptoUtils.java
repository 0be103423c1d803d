package com.qualera.gen;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Codec of the encrypted assets: base64 text of [16-byte IV][AES/CBC/PKCS5 ciphertext], the AES-128 key being the
 * first 16 bytes of SHA-256(key text). The assets are made with tools/EncryptAsset.java (see README).
 */
public class CryptoUtils {
    private static final String DEFAULT_KEY = "qualera-default-asset-key";

    public static String decrypt(String data, String key) throws Exception {
        // trim() drops a trailing newline in the asset before base64 decoding.
        byte[] raw = Base64.decode(data.trim(), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Only the first 16 of the 32 digest bytes are used, which gives an AES-128 key.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(sha256(key), 16), "AES"),
                new IvParameterSpec(raw, 0, 16));
        // The ciphertext starts after the 16 IV bytes. A wrong key usually fails the padding check
        // and throws.
        return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
    }

    public static String decryptWithDefaultKey(String data) throws Exception {
        return decrypt(data, DEFAULT_KEY);
    }

    /** Hex SHA-256 of the text, its two halves interleaved character by character (64 chars). */
    public static String interleaveHash(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(text)) hex.append(String.format("%02x", b));
        StringBuilder out = new StringBuilder();
        // The output takes hex[0], hex[32], hex[1], hex[33] and so on, so the length stays 64.
        for (int i = 0; i < 32; i++) out.append(hex.charAt(i)).append(hex.charAt(32 + i));
        return out.toString();
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
