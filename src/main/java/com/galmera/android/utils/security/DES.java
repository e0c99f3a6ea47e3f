/*
 * Wraps the JCA ciphers for two schemes: Triple DES with a 24-byte key, offered on raw bytes and
 * as a Base64 string round trip, and single DES with an 8-byte key on raw bytes. Each call builds
 * its own key and Cipher, so the class holds no state and calls may come in any order. Text and
 * key strings become bytes through the platform default charset, so strings encrypted here decode
 * back only where that same charset applies.
 */
package com.galmera.android.utils.security;

import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public final class DES {

    /**
     * Example: a 24-character ASCII key and the plain text "abc" give 3 bytes, padded to one
     * 8-byte block, which Base64 turns into 12 characters plus the line break that Base64.DEFAULT
     * appends.
     */
    public static String des3Encrypt(final String plainText, final String desKey) throws Exception {
        return base64Encode(des3EncodeECB(desKey.getBytes(), plainText.getBytes()));
    }

    /**
     * Reverses des3Encrypt step by step: Base64 decode, 3DES decrypt, then bytes back to a String
     * in the default charset.
     */
    public static String des3Decrypt(final String encryptText, final String desKey) throws Exception {
        return new String(des3DecodeECB(desKey.getBytes(), base64Decode(encryptText)));
    }

    /**
     * 对字节数组凭借密钥进行 DESede(TripleDES 3DES) 加密
     *
     * @param src      要加密的字节数组
     * @param password 指定的密钥
     * @return 加密后的字节数组
     * @throws Exception
     */
    public static byte[] des3EncodeECB(final byte[] password, final byte[] src) throws Exception {
        // DESedeKeySpec needs at least 24 key bytes, reads only the first 24, and throws
        // InvalidKeyException for a shorter key.
        final DESedeKeySpec spec = new DESedeKeySpec(password);
        final SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(spec);

        final Cipher cipher = Cipher.getInstance("desede/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(src);
    }

    /**
     * 对字节数组凭借密钥进行 DESede(TripleDES 3DES) 解密
     *
     * @param src      要解密的字节数组
     * @param password 指定的密钥
     * @return 解密后的字节数组
     * @throws Exception
     */
    public static byte[] des3DecodeECB(final byte[] password, final byte[] src) throws Exception {
        final DESedeKeySpec spec = new DESedeKeySpec(password);
        final SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(spec);
        final Cipher cipher = Cipher.getInstance("desede/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(src);
    }

    /**
     * DESKeySpec takes the first 8 bytes of the key string and rejects fewer; with ECB and no IV,
     * the same key and input always give the same bytes.
     */
    public static byte[] desEncrypt(final byte[] plainText, final String desKey) throws Exception {
        // 生成一个可信任的随机数源
        final SecureRandom sr = new SecureRandom();

        // 从原始密钥数据创建DESKeySpec对象
        final DESKeySpec dks = new DESKeySpec(desKey.getBytes());

        // 创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        final SecretKey key = keyFactory.generateSecret(dks);

        // Cipher对象实际完成加密操作
        final Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

        // 用密匙初始化
        cipher.init(Cipher.ENCRYPT_MODE, key, sr);

        // 正式执行加密操作
        return cipher.doFinal(plainText);
    }

    public static byte[] desDecrypt(final byte[] encryptText, final String desKey) throws Exception {
        // DES算法要求有一个可信任的随机数源
        final SecureRandom sr = new SecureRandom();

        final byte[] rawKeyData = desKey.getBytes();

        // 从原始密匙数据创建一个DESKeySpec对象
        final DESKeySpec dks = new DESKeySpec(rawKeyData);

        // 创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        final SecretKey key = keyFactory.generateSecret(dks);

        // use cipher decrypt text
        final Cipher cipher = Cipher.getInstance("DES");
        // The bare "DES" name leaves mode and padding to the provider's defaults, so output of
        // desEncrypt decrypts here only when those defaults are ECB with PKCS5 padding.
        cipher.init(Cipher.DECRYPT_MODE, key, sr);

        // 现在，获取数据并解密
        return cipher.doFinal(encryptText);
    }

    private static String base64Encode(byte[] s) {
        if (s == null) {
            return null;
        }
        return Base64.encodeToString(s, Base64.DEFAULT);
    }

    /**
     * Base64.decode skips line breaks, so the wrapped output of base64Encode decodes as it is;
     * malformed input throws IllegalArgumentException.
     */
    private static byte[] base64Decode(String str) throws IOException {
        if (str == null) {
            return null;
        }
        return Base64.decode(str, Base64.DEFAULT);
    }
}
