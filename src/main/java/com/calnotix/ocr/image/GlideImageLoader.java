/*
 * Implements ImageLoader by passing a local file path to Glide.
 */
package com.calnotix.ocr.image;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 用 Glide 加载本地图片
 */
public class GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The decode size is forced only when both sizes are positive; otherwise Glide sizes the
        // image to the target view.
        if (width > 0 && height > 0) {
            Glide.with(activity).load(new File(path)).override(width, height).into(imageView);
        } else {
            Glide.with(activity).load(new File(path)).into(imageView);
        }
    }
}
