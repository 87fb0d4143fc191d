/*
 * Display contract used by the picker grid and the tag editor; GlideImageLoader implements it.
 */
package com.calnotix.ocr.image;

import android.app.Activity;
import android.widget.ImageView;


/**
 * 图片加载器，width/height 为 0 时按控件大小加载
 */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
