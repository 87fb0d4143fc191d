/*
 * Opens the system's app-details settings screen for this app's own package, which is named
 * through a package: URI, so the user can grant permissions there.
 */
package com.calnotix.ocr.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 跳转到本应用的系统设置页，让用户开启权限
 */
public class JumpPermissionManagement {
    public static void GoToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
