package com.velveto;

/** What the camera screen allows: a long press records a video, a short tap takes a photo. */
public class Camera2Config {
    public static boolean ENABLE_RECORD = true;
    public static boolean ENABLE_CAPTURE = true;
}
