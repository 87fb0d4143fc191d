/*
 * Returns the system ANDROID_ID, or a new random UUID when that is null or empty, so in that case
 * every call yields a different value.
 */
package com.calnotix.ocr.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备标识：系统的 ANDROID_ID，取不到时用随机 UUID（调用方会把结果保存下来）
 */
public class DeviceIdUtils {
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            androidId = UUID.randomUUID().toString();
        }
        return androidId;
    }
}
