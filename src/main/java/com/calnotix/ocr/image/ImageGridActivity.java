package com.calnotix.ocr.image;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 拍照或从相册选择图片
 */
public class ImageGridActivity extends AppCompatActivity {
    // TODO(issue 6)
}
