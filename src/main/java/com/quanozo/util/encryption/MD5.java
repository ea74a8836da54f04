/*
 * Returns the lowercase hex MD5 of a string's bytes, or an empty string for null or empty input or
 * when MD5 is unavailable.
 */
package com.quanozo.util.encryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * md5加密
     * @param content 明文
     * @return md5加密后的密文
     */
    public static String md5(String content) {
        if (content == null ||content.length()<1) {
            return "";
        }

        try {
            byte[] bs = MessageDigest.getInstance("MD5").digest(content.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : bs) {
                // b & 0xFF maps a signed byte to 0–255, so -1 becomes "ff"; a one-digit result
                // such as "a" is padded to "0a", giving 32 characters in all.
                String s = Integer.toHexString(b & 0xFF);
                if(s.length()==1) {
                    s = "0" + s;
                }
                builder.append(s);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
