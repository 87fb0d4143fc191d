/*
 * Runs once per process start, before any activity. It registers the notification channel,
 * restores the saved language into global.language, and sets up urls and the app version code as
 * MainActivity.init does.
 */
package com.calnotix.ocr;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.urls;
import com.calnotix.ocr.common.utils;

/**
 * 注册一个通知渠道
 */
public class myApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        // 读回设置页保存的语言（setting.txt 的 language 一行）
        String language = file.readSettingFile("language");
        // A null reading leaves global.language at its current value.
        if (language != null) global.language = language;
        urls.initUrls(global.serverVersion);
        utils.getAppVersionCode(this);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older systems nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "OCR";
            String description = "OCR test notification";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Notifications must use the id OCR299 to go through this channel; creating it again
            // with the same id on later starts does not add a second channel.
            NotificationChannel channel = new NotificationChannel("OCR299", name, importance);
            channel.setDescription(description);
            channel.setShowBadge(true);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
