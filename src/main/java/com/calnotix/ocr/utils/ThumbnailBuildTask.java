/*
 * Builds PNG thumbnails for a list of image items on a background thread and stores each
 * thumbnail's path on its item. The callback's start method runs on the main thread before the
 * work begins. Its finish method then receives the same list, changed in place. Items whose image
 * cannot be decoded or whose thumbnail cannot be written keep whatever thumbPath they already had.
 */
package com.calnotix.ocr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Size;

import com.calnotix.ocr.common.errorlog;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.image.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 在后台为每张图片生成 png 缩略图，路径写入 item 的 thumbPath
 */
public class ThumbnailBuildTask extends AsyncTask<Void, Void, ArrayList<ImageItem>> {
    private static final int THUMB_SIZE = 200;
    private final ArrayList<ImageItem> images;
    private final Callback callback;

    public interface Callback {
        void onThumbnailStart();

        void onThumbnailCallback(ArrayList<ImageItem> images);
    }

    public ThumbnailBuildTask(Context context, ArrayList<ImageItem> images, Callback callback) {
        this.images = images;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onThumbnailStart();
    }

    @Override
    protected ArrayList<ImageItem> doInBackground(Void... voids) {
        for (ImageItem item : images) {
            Size size = ImageUtil.GetImageSize(item.getPath());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The longer side divided by 200, and at least 1. A 4000x3000 image gives 20, which
            // the decoder may round down to a power of two. Images of 200 px or less decode at
            // full size.
            options.inSampleSize = Math.max(1, Math.max(size.getWidth(), size.getHeight()) / THUMB_SIZE);
            Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
            // A file the decoder cannot read gets no thumbnail and is skipped without logging.
            if (bitmap == null) continue;
            String name = new File(item.getPath()).getName();
            // Only the part of the file name before its first dot is kept, so "a.jpg" becomes the
            // prefix followed by "a.png".
            File thumb = new File(file.CacheThumbDir, file.ThumbImgPrefix + name.split("\\.")[0] + ".png");
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The path is set only after compress returns without throwing.
                item.setThumbPath(thumb.getPath());
            } catch (Exception e) {
                errorlog.writelog("ThumbnailBuildTask-----doInBackground()-----" + e.toString());
            }
        }
        return images;
    }

    @Override
    protected void onPostExecute(ArrayList<ImageItem> result) {
        callback.onThumbnailCallback(result);
    }
}
