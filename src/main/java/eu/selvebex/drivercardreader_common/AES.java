/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64.
 * doEncryptedAES takes its key from getKeyBytes and uses the same 16 bytes as the initialization
 * vector, so equal plaintexts yield equal output. Any failure is printed to standard output and
 * turns into the string error_encrypted instead of an exception.
 */
package eu.selvebex.drivercardreader_common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AES {
    public static String doEncryptedAES(String plainText) {
        String encryptedString = "error_encrypted";
        byte[] plainTextbytes;
        byte[] keyBytes;
        Key secretKey;
        IvParameterSpec ivParameterSpec;
        // A null plainText fails here with a NullPointerException and returns the error string
        // before any cipher work.
        try {
            plainTextbytes = plainText.getBytes(StandardCharsets.UTF_8);
            keyBytes = getKeyBytes();
            secretKey = new SecretKeySpec(keyBytes, "AES");
            ivParameterSpec = new
                    IvParameterSpec(keyBytes);
        } catch (NullPointerException encryptionException) {
            System.out.println(encryptionException.getMessage());
            return encryptedString;
        }
        try {
            Cipher cipher =
                    Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey,
                    ivParameterSpec);
            byte[] cipherText = cipher.doFinal(plainTextbytes);
            // Base64.DEFAULT wraps long output across lines and ends it with a newline, so callers
            // comparing strings see those characters.
            encryptedString = new String(Base64.encode(cipherText,
                    Base64.DEFAULT));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException encryptionException) {
            System.out.println(encryptionException.getMessage());
            encryptedString = "error_encrypted";
        }
        return encryptedString;
    }




    public static byte[] getKeyBytes() {
        byte[] keyBytes = new byte[16];
        String keyString = "YOUR_AES_KEY_16B";
        byte[] keyStringByte = keyString.getBytes(StandardCharsets.UTF_8);
        // Copies at most 16 bytes: a longer string is cut at 16, and a shorter one leaves the
        // remaining bytes zero.
        System.arraycopy(keyStringByte, 0, keyBytes, 0,
                Math.min(keyStringByte.length, 16));
        return keyBytes;
    }
}
