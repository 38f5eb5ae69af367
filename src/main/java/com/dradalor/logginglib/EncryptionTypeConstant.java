package com.dradalor.logginglib;

/**
 * These values are written into each log file's metadata as its type, so existing numbers must not
 * be renumbered.
 */
public class EncryptionTypeConstant {
    // Complete file encryption will do encryption and decryption in whole file.
    public static final int COMPLETE = 1;
    // Each log line will be encrypted separately. This is the default encryption type for Android
    public static final int LINE_BY_LINE = 0;
    // Bridge logs message will be encrypted separately.
    public static final int BRIDGE = 2;
}
