/*
 * Posts one auto-cancelling status-bar notification titled "OCR" with the app icon, using
 * NotificationCompat on channel "OCR299".
 */
package com.calnotix.ocr.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.calnotix.ocr.R;

public class Notification  {
    /**
     * Always uses id 1, so each call replaces the previous notification instead of adding another.
     * The icon bitmap is decoded again on every call.
     */
    public static void message(Context context,String contentText,String tickerText){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_app);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context,"OCR299");
        notification.setContentTitle("OCR");
        notification.setContentText(contentText);
        notification.setTicker(tickerText);
        notification.setWhen(System.currentTimeMillis());
        notification.setSmallIcon(R.drawable.icon_app);
        notification.setLargeIcon(bitmap);
        notification.setDefaults(android.app.Notification.DEFAULT_LIGHTS | android.app.Notification.DEFAULT_VIBRATE);
        notification.setDefaults(android.app.Notification.FLAG_SHOW_LIGHTS);
        // Tapping the notification removes it.
        notification.setAutoCancel(true);
        manager.notify(1, notification.build());
    }
}
