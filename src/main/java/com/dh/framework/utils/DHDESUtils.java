/*
 * Wraps the javax.crypto DES cipher for strings in two styles. decryptDES and encryptDES use CBC
 * with PKCS7 padding and Base64 text, and take both the key and the IV from the last eight
 * characters of the key string. des builds its key from the key's UTF-8 bytes through DESKeySpec
 * and uses the provider's default DES mode. encryptDESOfKey Base64-encodes the output of des.
 */
package com.dh.framework.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密
 */
public class DHDESUtils {

    /**
     *
     * @param str
     *        需要解密的字符串
     * @param key
     *        des key
     * @return
     *        解密过后的字符串
     */
    public static String decryptDES(String str, String key)throws Exception{
        // Base64.DEFAULT decoding accepts line breaks, matching the wrapped output of encryptDES.
        byte[] s = Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT);
        // The key needs at least eight characters, or substring throws. For example, "abcdefghij"
        // uses "cdefghij" as both key and IV.
        IvParameterSpec iv = new IvParameterSpec(key.substring(key.length() - 8).getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(key.substring(key.length() - 8).getBytes(),"DES");

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        // A wrong key or altered input reaches the caller as a thrown exception, since this method
        // declares throws Exception.
        byte[] decrypted = cipher.doFinal(s);

        return new String(decrypted,"UTF-8");
    }

    /**
     * encryptMode goes straight to Cipher.init. content is always read as UTF-8 bytes, and any
     * failure is printed and returns null.
     */
    public static byte[] des(int encryptMode, String content, String encryptKey) {
        byte[] cryptograph = null; // 密文
        try {
            Cipher cipher = Cipher.getInstance("DES");

            // DESKeySpec uses the first eight bytes of the key. Fewer than eight bytes throws
            // InvalidKeyException, which is caught below.
            DESKeySpec desKey = new DESKeySpec(encryptKey.getBytes("UTF-8"));

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);

            // 按 encryptMode 加密或解密
            cipher.init(encryptMode, securekey);
            cryptograph = cipher.doFinal(content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Stays null when any step above threw.
        return cryptograph;
    }

    public static String encryptDES(String clearText,String key) {
        // The substring runs outside the try, so a key shorter than eight characters throws
        // StringIndexOutOfBoundsException to the caller.
        IvParameterSpec iv = new IvParameterSpec(key.substring(key.length() - 8).getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(key.substring(key.length() - 8).getBytes(),"DES");
        Cipher cipher;
        try {
            cipher= Cipher.getInstance("DES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(clearText.getBytes());

            return new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after a caught failure, in which case the input comes back unencrypted.
        return clearText;
    }

    public static String encryptDESOfKey(String encryptText, String encryptKey) {
        byte[] encryData = DHDESUtils.des(Cipher.ENCRYPT_MODE, encryptText, encryptKey);
        // Base64.DEFAULT wraps long output with line breaks.
        return Base64.encodeToString(encryData, Base64.DEFAULT);
    }
}
