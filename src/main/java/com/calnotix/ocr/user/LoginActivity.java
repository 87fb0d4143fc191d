package com.calnotix.ocr.user;

import android.os.Handler;
import android.os.Looper;

import com.calnotix.ocr.base.BaseActivity_Event;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity_Event {
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    // TODO(issue 4)
}
