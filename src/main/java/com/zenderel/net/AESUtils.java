/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding using a fixed key and IV, and carries
 * the cipher text as Base64. Both public wrappers convert between UTF-8 text and Base64 and
 * delegate to aes. Every failure ends in a null return instead of an exception.
 */
package com.zenderel.net;

import com.zenderel.util.Base64;
import com.zenderel.util.LogUtil;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 关于AES加密、解密简单封装
 *
 */
public class AESUtils {
    /**
     * Its default-charset bytes are the CBC IV in both directions, so encryption and decryption
     * must use this same value. The HTTP helpers append an identical literal before hashing their
     * signatures.
     */
    public static final String  dec_iv = "0102030405060708";
    /**
     * 加解密统一使用的编码方式
     */
    private final static String DEFAULT_ENCODING = "UTF-8";
    /**
     * 加解密算法/模式/填充方式
     */
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String dec_key = "PLACEHOLDER_KEY_";

    /**
     * AES加密并转换为Base64编码。
     * @param content  要加密的字符串
     * @return Base64转码后的加密数据，失败时为null
     */
    public static String aesEncryptToBase64(String content){
        String base64_str = null;
        try {
            // The content is encoded as UTF-8, but the key uses the platform default charset. A
            // null content throws inside the try, and the method returns null.
            byte[] enc_bytes = aes(content.getBytes(DEFAULT_ENCODING), dec_key.getBytes(), Cipher.ENCRYPT_MODE);
            base64_str=Base64.encodeBase64String(enc_bytes);
        } catch (Exception e) {
        }
        return base64_str;
    }

    /*把字节数组转16进制字符串 */
    public static final String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking moves a negative byte into 0–255 before formatting: byte -1 becomes 255,
            // then "ff", then "FF"; byte 10 gives "a", which the padding turns into "0A".
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }
    /**
     * AES先解码Base64，再解密。
     * @param base64_text  要解密的base64字符串
     * @return  解密后的明文，失败时为null
     */
    public static String aesDecryptFromBase64(String base64_text){
        String res_msg = null;
        try {
        	 byte[] base64 = Base64.decodeBase64(base64_text);
            // If aes fails on any cipher error, such as wrong padding, this returns null without
            // the log line; only other exceptions reach the catch and are logged.
            byte[] dec_bytes = aes(base64, dec_key.getBytes(), Cipher.DECRYPT_MODE);
            res_msg = dec_bytes == null ? null : new String(dec_bytes, DEFAULT_ENCODING);
        } catch (Exception e) {
            LogUtil.i("MYTAG","aes解密失败！");
        }
        return res_msg;
    }

    /**
     * 使用AES模式加密或解密数据。
     *
     * @param datas    要被加密或解密的数据
     * @param raw        AES内部密钥
     * @param cipherMode 模式 (加密:Cipher.ENCRYPT_MODE 解密 : Cipher.DECRYPT_MODE)
     * @return 加密或解密以后的数据
     */
    private static byte[] aes(byte[] datas, byte[] raw,
                              int cipherMode) {
        byte[] encrypted = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(dec_iv.getBytes());
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(cipherMode, skeySpec,iv);
            encrypted = cipher.doFinal(datas);
        } catch (GeneralSecurityException e) {
        }
        return encrypted;
    }

}
