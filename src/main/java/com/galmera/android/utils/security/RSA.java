/*
 * Encrypts text with an RSA public key and decrypts it with the matching private key, with keys
 * and ciphertext all passed as Base64 strings. getPublicKey and getPrivateKey turn the key text
 * into key objects for encrypt and decrypt, which run RSA with PKCS#1 v1.5 padding and treat the
 * text as UTF-8.
 */
package com.galmera.android.utils.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSA {

    private static PublicKey getPublicKey(String publicKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Expects Base64 of a DER X.509 SubjectPublicKeyInfo structure; Base64.DEFAULT tolerates
        // embedded line breaks.
        byte[] publicBytes = Base64.decode(publicKey, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    private static PrivateKey getPrivateKey(String privateKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Expects Base64 of a DER PKCS#8 private key.
        byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

    public static String encrypt(String publicKey, String data) throws NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, UnsupportedEncodingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        String encryptString = "";
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // PKCS#1 padding limits the input to the key size in bytes minus 11: with a 2048-bit
            // key that is 245 UTF-8 bytes at most, and every result is 256 bytes, which
            // Base64.DEFAULT writes as 344 characters split over several lines.
            byte[] plainBytes = data.getBytes("UTF-8");
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKey));
            encryptString = Base64.encodeToString(cipher.doFinal(plainBytes), Base64.DEFAULT);
        } catch (RuntimeException e) {
            // A null or non-Base64 key: thrown as a declared exception, which the caller handles.
            throw new InvalidKeySpecException(e);
        }

        return encryptString;
    }


    public static String decrypt(String privateKey, String text) throws NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, UnsupportedEncodingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Unlike encrypt, a malformed Base64 text or key here throws the unchecked
        // IllegalArgumentException from Base64.decode instead of a declared exception.
        byte[] inByte = Base64.decode(text, Base64.DEFAULT);
        c.init(Cipher.DECRYPT_MODE, getPrivateKey(privateKey));
        byte[] decryptByte = c.doFinal(inByte);
        return new String(decryptByte, "utf-8");
    }

}
