/*
 * Base activity that applies global.language when created and, on resume, restarts itself if
 * global.language no longer matches the value it was built with.
 */
package com.calnotix.ocr.base;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.utils;

public class BaseActivity_Event extends AppCompatActivity {
    /**
     * Captured at construction; recreate() builds a new instance, so after the restart this field
     * again equals global.language and the check stops firing.
     */
    String language = global.language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 每个页面按 global.language 显示
        utils.setLanguage(this);
    }

    @Override
    protected void onResume() {
        Log.d("BaseActivity_Event", "onResume");
        try {
            if (!language.equals(global.language)) {
                recreate();
            }
        }
        catch (Exception ex){
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("BaseActivity_Event", "onPause");
        super.onPause();
    }

    @Override
    public void recreate() {
        Log.d("BaseActivity_Event", "recreate");
        super.recreate();
    }
}
