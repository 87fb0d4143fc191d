/*
 * Launches the camera at once or shows a grid of the images in global.albumPath for
 * multi-selection, and in both cases returns a list of ImageItem to the caller. Grid checkbox
 * clicks update selectedImages against ImagePicker's select limit and the current project's
 * picture rules, and refreshOk rewrites the button count after each change. ImageItem compares by
 * path, so contains and remove on selectedImages match by file.
 */
package com.calnotix.ocr.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.calnotix.ocr.R;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.utils.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照或从相册选择图片
 * TAKE 为 true 时直接调起相机，照片存入 file.TempImgs；否则列出 global.albumPath 下的图片供勾选。
 * 结果码 1004，"extra_result_items" 为选中的图片（状态 "0"）。
 */
public class ImageGridActivity extends AppCompatActivity {
    /**
     * Sent as the result code in place of RESULT_OK, so callers test for this value.
     */
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int REQUEST_CODE_TAKE = 1001;

    /**
     * Kept as a field because the camera writes to it while this activity waits, and
     * onActivityResult checks it afterwards.
     */
    private File takeImageFile;//拍照保存的文件
    private ArrayList<ImageItem> allImages = new ArrayList<>();//相册中的图片
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();//已勾选的图片
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Camera mode never inflates the grid layout, so btnOk and the grid stay unset and all
        // later work happens in onActivityResult.
        if (getIntent().getBooleanExtra("TAKE", false)) {
            takePicture();
            return;
        }
        setContentView(R.layout.activity_image_grid);
        ((TextView) findViewById(R.id.albumTitle)).setText(new File(global.albumPath).getName());
        btnOk = findViewById(R.id.btn_ok);
        File[] files = new File(global.albumPath).listFiles();
        if (files != null) {
            // File sorting compares path names, so the grid is in alphabetical order.
            Arrays.sort(files);
            for (File f : files) {
                if (utils.isImageFile(f)) {
                    allImages.add(toImageItem(f));
                }
            }
        }
        ((GridView) findViewById(R.id.gridview)).setAdapter(new ImageGridAdapter());
        // Shows zero selected against the limit.
        refreshOk();
    }

    //调起相机，照片写入 file.TempImgs
    private void takePicture() {
        // The name follows the pattern IMG_yyyyMMdd_HHmmss.jpg, with the time taken to the second.
        takeImageFile = new File(file.TempImgs, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg");
        // The camera gets a content URI, not a file path, and the flag below grants it write
        // access.
        Uri uri = FileProvider.getUriForFile(this, "com.calnotix.ocr.provider", takeImageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TAKE) {
            // Both RESULT_OK and an existing file are needed; a success code with nothing written
            // is handled like a cancel, which finishes without setting a result.
            if (resultCode == RESULT_OK && takeImageFile.exists()) {
                ArrayList<ImageItem> items = new ArrayList<>();
                items.add(toImageItem(takeImageFile));
                returnItems(items);
            } else {
                finish();
            }
        }
    }

    //缩略图生成之前先用原图显示
    private ImageItem toImageItem(File f) {
        ImageItem item = new ImageItem();
        item.setName(f.getName());
        item.setPath(f.getAbsolutePath());
        item.setThumbPath(f.getAbsolutePath());
        item.setStatus("0");
        return item;
    }

    private void returnItems(ArrayList<ImageItem> items) {
        Intent intent = new Intent();
        // The whole ArrayList goes through the intent as one serializable extra.
        intent.putExtra(EXTRA_RESULT_ITEMS, items);
        setResult(RESULT_CODE_ITEMS, intent);
        finish();
    }

    private void refreshOk() {
        // Fills in the selected count and the limit, for example 2 and 9 with the default limit.
        btnOk.setText(getString(R.string.ip_complete, selectedImages.size(), ImagePicker.getInstance().getSelectLimit()));
    }

    //完成
    public void complete(View view) {
        // An empty selection keeps the activity open and only shows a toast.
        if (selectedImages.size() > 0) {
            returnItems(selectedImages);
        } else {
            utils.toast(this, R.string.toast_tip26, "short");
        }
    }

    //返回
    public void back_imageGrid(View view) {
        finish();
    }

    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return allImages.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return allImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
            }
            final ImageItem item = getItem(position);
            // Sizes of 0 let the loader fit the view; the full image path is loaded, not
            // thumbPath.
            ImagePicker.getInstance().getImageLoader().displayImage(ImageGridActivity.this, item.getPath(), (ImageView) convertView.findViewById(R.id.iv_thumb), 0, 0);
            final SuperCheckBox cbCheck = convertView.findViewById(R.id.cb_check);
            // Recycled rows are re-checked from selectedImages so a reused view does not keep the
            // previous item's tick.
            cbCheck.setChecked(selectedImages.contains(item));
            cbCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int limit = ImagePicker.getInstance().getSelectLimit();
                    // The checkbox has already toggled itself when onClick runs, so unchecked
                    // means remove and checked means try to add.
                    if (!cbCheck.isChecked()) {
                        selectedImages.remove(item);
                    } else if (selectedImages.size() >= limit) {
                        //超过可选数量
                        cbCheck.setChecked(false);
                        // With the default limit of 9 and nine already chosen, a tenth tick is
                        // undone before this toast.
                        utils.toast(ImageGridActivity.this, R.string.ip_select_limit, "short");
                    } else if (!ImageUtil.isPicQualified(global.currentProjectInfo.getProConfig(), item.getPath())) {
                        //不符合项目对图片的要求
                        cbCheck.setChecked(false);
                        utils.toast(ImageGridActivity.this, R.string.ip_pic_unqualified, "short");
                    } else {
                        // Only after both checks pass does the item join the selection.
                        selectedImages.add(item);
                    }
                    refreshOk();
                }
            });
            return convertView;
        }
    }
}
