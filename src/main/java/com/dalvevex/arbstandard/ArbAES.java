/*
 * Encrypts a text to Base64 and decrypts it back. Both directions derive the AES key from the key
 * text through getKey, so a decrypt needs the same key text that was used to encrypt.
 */
package com.dalvevex.arbstandard;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for stored texts (passwords, keys). The AES-128 key is the first 16 bytes of the SHA-256
 * of the key text the caller passes; the result is Base64 text. The same text and key always
 * give the same result, which the callers compare.
 */
public class ArbAES {

    private static final String cipherName = "AES/ECB/PKCS5Padding";

    private SecretKeySpec getKey(String key) throws Exception {
        // SHA-256 gives 32 bytes; only the first 16 are used, which makes an AES-128 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }

    public String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(cipherName);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
        // Base64.DEFAULT inserts line breaks into the output. decrypt decodes with the same flag,
        // so the pair stays consistent.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);
    }

    public String decrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(cipherName);
        cipher.init(Cipher.DECRYPT_MODE, getKey(key));
        // A wrong key normally fails the padding check in doFinal and throws, rather than
        // returning altered text.
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
    }
}
