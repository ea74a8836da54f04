package com.quanozo.util.encryption;

import android.util.Base64;

public class Base64Encoder {
    /** Standard Base64, padded, no line breaks. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
