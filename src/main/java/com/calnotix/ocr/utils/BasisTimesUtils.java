/*
 * Formats dates as yyyy-MM-dd strings in the device's default time zone and shows a date picker
 * whose listener works with months numbered 1 to 12. The picker converts the caller's one-based
 * month to the platform's zero-based month on the way in and back on the way out, so callers never
 * handle the 0–11 value.
 */
package com.calnotix.ocr.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：yyyy-MM-dd 格式的日期和日期选择框（月份从 1 开始）
 */
public class BasisTimesUtils {
    /**
     * Lets callers pass a theme id to showDatePickerDialog without referring to AlertDialog
     * themselves.
     */
    public static final int THEME_HOLO_LIGHT = AlertDialog.THEME_HOLO_LIGHT;

    public interface OnDatePickerListener {
        /**
         * month is one-based here, from 1 for January to 12 for December.
         */
        void onConfirm(int year, int month, int day);

        void onCancel();
    }

    public static String getDeviceTimeOfYMD() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Calendar.add rolls the month and year as needed; on the 3rd of a month this gives the 24th
     * to the 27th of the month before, depending on that month's length.
     */
    public static String getDateAWeekAgo() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * month must be one-based and is passed on as month - 1, so 3 becomes the platform's 2. The
     * dialog is already showing when it is returned, so the caller can keep it to dismiss it.
     */
    public static DatePickerDialog showDatePickerDialog(Context context, int theme, String title, int year, int month, int day,
                                                        final OnDatePickerListener listener) {
        DatePickerDialog dialog = new DatePickerDialog(context, theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                // The platform reports a zero-based month, and adding 1 restores the one-based
                // value that was passed in.
                listener.onConfirm(y, m + 1, d);
            }
        }, year, month - 1, day);
        // A cancel (back key or touch outside) calls only onCancel, never onConfirm, so the
        // listener gets exactly one of the two calls.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onCancel();
            }
        });
        dialog.setTitle(title);
        dialog.show();
        return dialog;
    }
}
