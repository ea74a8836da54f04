package com.quanozo.util.encryption;

import android.util.Base64;

public class Base64Decoder {
    /** Decodes standard Base64; whitespace is skipped. */
    public static byte[] decodeToBytes(String text) {
        return Base64.decode(text.replaceAll("\\s", ""), Base64.DEFAULT);
    }
}
