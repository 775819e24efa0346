/*
 * Hashes a string with a MessageDigest algorithm and returns the digest as lowercase hexadecimal,
 * two characters per byte, so a 16-byte MD5 digest gives 32 characters.
 */
package com.ixlelio.sdk.util;

import com.android.tools.r8.GeneratedOutlineSupport;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncoderUtil {
    public static String Encrypt(String key, String type) {
        // getBytes uses the platform default charset; a null key throws NullPointerException.
        byte[] password = key.getBytes();
        String algorithm;
        if (type == null || type.equals("")) {
            algorithm = "MD5";
        } else {
            algorithm = type;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(password);
            return bytes2Hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Invalid algorithm.");
            return null;
        }
    }

    private static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;

        for (int i = 0; i < bts.length; i++) {
            // Masking makes the byte unsigned: -1 becomes "ff", while 10 becomes "a" and is padded
            // to "0a" below.
            tmp = Integer.toHexString(bts[i] & 0xFF);
            if (tmp.length() == 1) {
                des = GeneratedOutlineSupport.outline13(des, "0");
            }
            des = GeneratedOutlineSupport.outline13(des, tmp);
        }

        return des;
    }
}
