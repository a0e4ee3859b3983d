/*
 * Shared constants: distinct request codes for activity results and permission requests, plus a
 * product SKU string and a key string.
 */
package com.elratra.datawipe.utils;

public class Const {

    public static final int DEVICE_ADMIN_RESULT_ENABLE = 11112;
    public static final int REQUEST_OVERLAY_PERMISSION = 11113;
    public static final int REQUEST_USAGE_ACCESS_SETTINGS = 11114;
    public static final int REQUEST_RECEIVE_BOOT_COMPLETED = 11115;
    public static final int PERMISSIONS_GET_ACCOUNTS = 11116;
    public static final int RC_REQUEST = 31532;
    public static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 11111;

    /**
     * These two strings are not final, so any code can reassign them at runtime.
     */
    public static String SKU_SYSTEM_APPS_LOCK = "system_apps_lock";

    public static String BASE_64_KEY = "YOUR_BASE64_PUBLIC_KEY";
}
