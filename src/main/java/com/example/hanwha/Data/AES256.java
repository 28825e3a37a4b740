/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the shared static
 * key and IV fields in both directions, and carries ciphertext as lowercase hex text. encrypt
 * turns UTF-8 bytes into cipher bytes and then into hex through byteArrayToHex. decrypt reverses
 * this through hexToByteArray before building a String from the plain bytes.
 */
package com.example.hanwha.Data;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256 {

    public static String alg = "AES/CBC/PKCS5Padding";
    public static String key = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER";
    public static byte[] iv = new byte[16];

    // 암호화
    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(alg);
        // The key bytes must be 16, 24 or 32 long, or cipher.init throws InvalidKeyException.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));

        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return byteArrayToHex(encrypted);
    }

    // 복호화
    public static String decrypt(String cipherText) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance(alg);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));

        byte[] decrypted = cipher.doFinal(hexToByteArray(cipherText));
        // Decodes with the platform default charset.
        return new String(decrypted);
    }

    /**
     * Null or empty input returns null; an odd length drops the last character because the length
     * is halved, so "0aff" gives {10, -1}.
     */
    public static byte[] hexToByteArray(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }
        byte[] ba = new byte[hex.length() / 2];
        for (int i = 0; i < ba.length; i++) {
            ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }

    public static String byteArrayToHex(byte[] data) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : data) {
            // A negative byte such as -1 is formatted as unsigned, giving "ff", so each byte adds
            // exactly two characters.
            hexString.append(String.format("%02x", b));
        }
        return hexString.toString();
    }

}
