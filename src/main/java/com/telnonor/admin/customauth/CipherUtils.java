/*
 * Decrypts stored passwords. DriverConnection calls it before opening a JDBC connection.
 */
package com.telnonor.admin.customauth;

import com.telnonor.efw.ApplicationProperties;
import com.telnonor.efw.exceptions.EfwServiceException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stored passwords are AES (ECB, PKCS5 padding) in Base64, keyed by the cipherKey setting.
 */
public class CipherUtils {

    public static String decrypt(String encrypted) {
        // The key is the setting's UTF-8 bytes, so AES needs 16, 24 or 32 of them. Any other
        // length fails in init, and a missing setting fails here, before the try.
        byte[] key = ApplicationProperties.getInstance().getProperty("cipherKey").getBytes(StandardCharsets.UTF_8);
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new EfwServiceException("Could not decrypt the password: " + e.getMessage());
        }
    }
}
