/*
 * A help screen that only runs the base activity creation and sets no layout or views.
 */
package com.calnotix.ocr.setting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
