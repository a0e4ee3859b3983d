/*
 * Encrypts and decrypts strings with AES-256 in CBC mode, where the key is hashed from any string
 * and the result is a single Base64 line. encrypt puts a fresh IV in front of the ciphertext;
 * decrypt splits that same layout apart again. Malformed Base64 and too-short input are reported
 * as GeneralSecurityException, like cipher failures.
 */
package com.elratra.datawipe.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 256-bit key, the SHA-256 of the given key string. The output is Base64 of a random IV
 * followed by the CBC ciphertext, so the same text encrypts differently each time.
 */
public class AES256Cipher {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The AES block size; CBC needs an IV of exactly one block.
     */
    private static final int IV_LENGTH = 16;

    public static String encrypt(String key, String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
        // copyOf keeps the IV and zero-extends it to the full length, then arraycopy fills the
        // tail. Example: "pässword" is 9 UTF-8 bytes, padded to one 16-byte block, so out is 32
        // bytes and the string 44 characters.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws GeneralSecurityException {
        byte[] in;
        try {
            in = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Wrapped so callers handle one exception type for any unreadable input.
            throw new GeneralSecurityException(e);
        }
        // Input of one block or less leaves no ciphertext after the IV.
        if (in.length <= IV_LENGTH) {
            throw new GeneralSecurityException("ciphertext too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        // SHA-256 always yields 32 bytes, so a key string of any length becomes a 256-bit AES key.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8)), "AES");
    }
}
