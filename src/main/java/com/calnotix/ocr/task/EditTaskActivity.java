/*
 * Shows one image at a time and keeps its labels in metadata.json under file.IMGDIR in a folder
 * named by the image md5. In task mode previous and next walk global.currentImages; in review mode
 * it works on global.currentCheckImage and downloads and unzips its archive on a background thread
 * when no local path is known. loadLabels turns the metadata content map into display strings in
 * labels, with a parallel labelKeys list; both the tag dialog callback and deletePosition write a
 * new map through writeMetadata, which reloads it. upload_edit zips the folder and sends it with
 * is_redo set, marking the image uploaded in the local status database when the server answers
 * "0".
 */
package com.calnotix.ocr.task;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotix.ocr.R;
import com.calnotix.ocr.adapter.LabelAdapter;
import com.calnotix.ocr.base.BaseActivity_Event;
import com.calnotix.ocr.bean.CheckBean;
import com.calnotix.ocr.bean.TaskBean;
import com.calnotix.ocr.common.errorlog;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.fileUtil;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.urls;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.image.ImageItem;
import com.calnotix.ocr.image.ImagePicker;
import com.calnotix.ocr.image.ImgStatusSQLiteHelper;
import com.calnotix.ocr.info.ImageMetadata;
import com.calnotix.ocr.utils.CommonDialog;
import com.calnotix.ocr.utils.FileUploader;
import com.calnotix.ocr.utils.JsonUtil;
import com.calnotix.ocr.utils.ZipUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 给图片打标签
 * 任务页（请求码44）：逐张浏览 global.currentImages；审核页（pageLabel=checkStatus，请求码11）：
 * 重新采集 global.currentCheckImage，本地没有时下载并解压它的zip，重新打标后重新上传，离开时返回66。
 */
public class EditTaskActivity extends BaseActivity_Event implements CommonDialog.selectTagDialogListener, LabelAdapter.DeleteCallback {
    private boolean isCheckPage = false;//是否从审核页进入
    /**
     * Used only in task mode, as an index into global.currentImages.
     */
    private int currentIndex = 0;//当前图片序号
    /**
     * md5 names both the image folder and the metadata path, so it must be set before showImage or
     * tagging runs.
     */
    private String md5 = "", imgPath = "", taskId = "", taskName = "";
    private ImageView editImage;
    private TextView indexText;
    private LabelAdapter labelAdapter;
    private ArrayList<String> labels = new ArrayList<>();//标签文字
    /**
     * labels.get(i) is shown and labelKeys.get(i) is its metadata key; type_list repeats once for
     * each selected type.
     */
    private ArrayList<String> labelKeys = new ArrayList<>();//每个标签在metadata中的键
    /**
     * Null until a valid metadata file has been read; deletePosition edits this map in place
     * before writing it back.
     */
    private Map<String, Object> content;//metadata.json中的打标内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);
        editImage = findViewById(R.id.editImage);
        indexText = findViewById(R.id.indexText);
        labelAdapter = new LabelAdapter(this);
        labelAdapter.setData(labels);
        labelAdapter.setDeleteCallback(this);
        ((ListView) findViewById(R.id.labelList)).setAdapter(labelAdapter);
        // Any pageLabel other than "checkStatus", or none at all, means task mode.
        isCheckPage = "checkStatus".equals(getIntent().getStringExtra("pageLabel"));
        if (isCheckPage) {
            CheckBean checkImage = global.currentCheckImage;
            // The page counter is hidden because review mode shows a single image.
            findViewById(R.id.pageWrap).setVisibility(View.GONE);
            TextView errorMsgText = findViewById(R.id.errorMsgText);
            errorMsgText.setVisibility(View.VISIBLE);
            errorMsgText.setText(getResources().getString(R.string.reviewMsg, checkImage.getErrorMsg()));
            //只有需要重新采集的图片可以重新打标
            if (!"1".equals(checkImage.getRedoType())) {
                // Images whose redo type is not "1" lose the tag button and do not get the
                // re-upload button.
                findViewById(R.id.tagBtn).setVisibility(View.GONE);
            } else {
                findViewById(R.id.redoUploadBtn).setVisibility(View.VISIBLE);
            }
            md5 = checkImage.getMd5();
            taskId = checkImage.getTaskId();
            taskName = checkImage.getTaskName();
            // An empty path means the image has not been fetched to this device yet.
            if (fileUtil.stringIsNullOrEmpty(checkImage.getPath())) {
                downloadCheckImage(checkImage);
            } else {
                imgPath = checkImage.getPath();
                showImage();
            }
        } else {
            taskId = global.currentTaskInfo.getTaskId();
            taskName = global.currentTaskInfo.getTaskName();
            showCurrentImage();
        }
        errorlog.writelog("EditTaskActivity-----onCreate()");
    }

    //下载并解压审核未通过的图片
    private void downloadCheckImage(final CheckBean checkImage) {
        CommonDialog.showLoadDialog(EditTaskActivity.this, R.string.dialog_tip4);
        new Thread() {
            @Override
            public void run() {
                // The target is the same md5 folder that metadataPath reads, so a metadata.json
                // unzipped here is what loadLabels shows.
                String dir = file.IMGDIR + File.separator + checkImage.getMd5();
                String zipPath = dir + File.separator + checkImage.getMd5() + ".zip";
                ZipUtil.downloadZipFile_Http(checkImage.getZipUrl(), dir, EditTaskActivity.this);
                ZipUtil.UnZipFolder(zipPath, dir, EditTaskActivity.this);
                // The archive is deleted after extraction whether or not the unzip worked.
                new File(zipPath).delete();
                final String path = dir + File.separator + checkImage.getName();
                //下载或解压失败时ZipUtil已提示
                if (fileUtil.fileIsExist(path)) {
                    // View updates go back to the UI thread; setPath stores the location on the
                    // shared CheckBean, so a later visit with the same object skips the download.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkImage.setPath(path);
                            imgPath = path;
                            showImage();
                        }
                    });
                    // This message is sent only when the image file exists after extraction.
                    Message message = Message.obtain();
                    message.what = 1;
                    CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                }
            }
        }.start();
    }

    //显示任务页传来的当前图片
    private void showCurrentImage() {
        // With no images nothing is shown and md5 stays empty, which makes tag_edit return early.
        if (global.currentImages == null || global.currentImages.size() == 0) {
            return;
        }
        ImageItem item = global.currentImages.get(currentIndex);
        md5 = item.getMd5();
        imgPath = item.getPath();
        // Shown 1-based, so index 0 of 5 images reads 1/5.
        indexText.setText((currentIndex + 1) + "/" + global.currentImages.size());
        showImage();
    }

    private void showImage() {
        ImagePicker.getInstance().getImageLoader().displayImage(EditTaskActivity.this, imgPath, editImage, 0, 0);
        // Labels reload on each image change because they live in that image's own metadata file.
        loadLabels();
    }

    private String metadataPath() {
        // For md5 "abc" this gives IMGDIR/abc/metadata.json.
        return file.IMGDIR + File.separator + md5 + "/metadata.json";
    }

    //从metadata.json读出已选的标签
    private void loadLabels() {
        // All three are reset first so a missing or invalid file leaves an empty list rather than
        // the previous image's labels.
        labels.clear();
        labelKeys.clear();
        content = null;
        try {
            ImageMetadata metadataInfo = JsonUtil.readJsonObj(ImageMetadata.class, fileUtil.readFileStr(metadataPath()));
            // The content must deserialize to a Map; any other shape leaves content null, which
            // turns deletion into a no-op.
            if (ImageMetadata.IsValid(metadataInfo) && metadataInfo.getMetadata().getContent() instanceof Map) {
                content = (Map<String, Object>) metadataInfo.getMetadata().getContent();
                for (String key : content.keySet()) {
                    if (key.equals("type_list")) {
                        // type_list holds indexes into CommonDialog.ticketTypeList; for example
                        // [0, 2] adds two labels, both keyed type_list.
                        for (Object index : (List) content.get(key)) {
                            labels.add(CommonDialog.ticketTypeList.get(Integer.parseInt(index.toString())));
                            labelKeys.add(key);
                        }
                    } else {
                        String value = content.get(key).toString();
                        // spectacle, illumination and angle each hold one index into their option
                        // list; any other key is shown as its raw value text.
                        ArrayList<String> options = key.equals("spectacle") ? CommonDialog.sceneTypeList
                                : key.equals("illumination") ? CommonDialog.illuminationTypeList
                                : key.equals("angle") ? CommonDialog.angleTypeList : null;
                        // A value that is not a number or is out of range throws, which stops the
                        // loop; the catch logs it and the labels read so far stay.
                        labels.add(options == null ? value : options.get(Integer.parseInt(value)));
                        labelKeys.add(key);
                    }
                }
            }
        } catch (Exception e) {
            errorlog.writelog("EditTaskActivity-----loadLabels()-----" + e.toString());
        }
        // Runs even after an exception, so the list shows whatever was gathered.
        labelAdapter.notifyDataSetChanged();
    }

    //写入metadata.json
    private void writeMetadata(LinkedHashMap<String, Object> map) {
        // The file is rewritten whole from the map, the current project and this page's taskId,
        // then reread so labels show exactly what was saved.
        fileUtil.writeStrToLocalFile(JsonUtil.Serialize(fileUtil.bulidMetaDataInfo(global.currentProjectInfo.getProId(),
                taskId, global.currentProjectInfo.getProNo(), map)), metadataPath());
        loadLabels();
    }

    //打标弹窗的结果
    @Override
    public void toGetMapComplete(LinkedHashMap<String, Object> map) {
        writeMetadata(map);
    }

    //删除一个标签
    @Override
    public void deletePosition(int position) {
        // With no metadata loaded there is nothing to delete.
        if (content == null) {
            return;
        }
        String key = labelKeys.get(position);
        // For type_list the list index is the row position minus the first type_list row; for keys
        // [spectacle, type_list, type_list], position 2 removes element 1.
        if (key.equals("type_list")) {
            ((List) content.get(key)).remove(position - labelKeys.indexOf(key));
        } else {
            // Other keys have one row each, so the whole entry is removed.
            content.remove(key);
        }
        // A copy of the edited map is written and reloaded, which rebuilds labels and labelKeys.
        writeMetadata(new LinkedHashMap<>(content));
    }

    //打标
    public void tag_edit(View view) {
        // Tagging needs the md5 folder name and the image on disk; in review mode before the
        // download ends md5 is set but the file is missing, so the tap is ignored.
        if (fileUtil.stringIsNullOrEmpty(md5) || !fileUtil.fileIsExist(imgPath)) {
            return;
        }
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setSelectTagDialogListener(this);
        // A copy of labels is passed, so changes the dialog makes to its list do not reach labels.
        commonDialog.showSelectTagDialog(EditTaskActivity.this, new ArrayList<>(labels), taskName);
    }

    //重新上传需要重新采集的图片（is_redo）
    public void upload_edit(View view) {
        // constructParams reads task_id from global.currentTaskInfo, so it is switched to the
        // image's task; with no match the previous task stays, and if several match the last one
        // wins.
        for (TaskBean task : global.currentProjectInfo.getProTasks()) {
            if (task.getTaskId().equals(taskId)) {
                global.currentTaskInfo = task;//图片所属的任务
            }
        }
        CommonDialog.showLoadDialog(EditTaskActivity.this, R.string.dialog_tip4);
        new Thread() {
            @Override
            public void run() {
                // Same folder as metadataPath; the zip is built inside the folder it compresses.
                String dir = file.IMGDIR + File.separator + md5;
                File zipFile = new File(dir + File.separator + md5 + ".zip");
                // Log files are moved in first so the archive includes them.
                utils.moveLogfiles(dir);
                fileUtil.createZip(dir, zipFile.getPath());
                // true marks a redo and md5 is sent as old_md5; null comes back if the zip, image
                // or metadata is missing.
                Map<String, String> paramsMap = utils.constructParams(zipFile.getPath(), imgPath, metadataPath(), true, md5);
                if (paramsMap == null) {
                    uploadFailed(getString(R.string.toast_tip30));
                } else {
                    upload(zipFile, paramsMap);
                }
                zipFile.delete();//上传在本线程内完成
            }
        }.start();
    }

    //上传压缩包，结果 "0" 时记为已上传并返回审核页
    private void upload(File zipFile, Map<String, String> paramsMap) {
        // On success the UI work is posted through runOnUiThread and failures go through the
        // dialog handler, so no view is touched straight from these callbacks.
        FileUploader.upload(urls.getUploadUrl(), zipFile, paramsMap, new FileUploader.FileUploadListener() {
            @Override
            public void onProgress(long fileLength, double progress) {
            }

            @Override
            public void onFinish(int responseCode, String responseStr, Map<String, List<String>> headers) {
                errorlog.writelog("EditTaskActivity-----upload_edit()-----onFinish" + responseStr);
                try {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    // The result is trimmed first, so " 0" also counts as success; a missing
                    // result or bad JSON gives the generic failure message.
                    if (!jsonObj.getString("result").trim().equals("0")) {
                        uploadFailed(jsonObj.getString("msg"));
                        return;
                    }
                } catch (Exception e) {
                    uploadFailed(getString(R.string.dialog_tip6));
                    return;
                }
                // Status "2" is stored for this md5 in the local database before the page closes.
                ImgStatusSQLiteHelper.getInstance(getApplication()).updateStatusByImgMd5("2", md5, "已上传");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonDialog.hideLoadDialog();
                        utils.toast(EditTaskActivity.this, R.string.tips_03, "short");
                        // back_edit sets result 66 in review mode and finishes.
                        back_edit(null);
                    }
                });
            }

            @Override
            public void onFail(int responseCode, String message) {
                uploadFailed(getString(R.string.dialog_tip6));
            }
        });
    }

    //上传失败：显示原因，图片保持原样
    private void uploadFailed(String msg) {
        errorlog.writelog("EditTaskActivity-----upload_edit()-----fail" + msg);
        Message message = Message.obtain();
        // The handler gets what = 3 with the reason text as obj.
        message.what = 3;
        message.obj = msg;
        CommonDialog.refreshLoadDialogHandler.sendMessage(message);
    }

    //上一张
    public void previous_edit(View view) {
        // Stops at the first image; it does not wrap around.
        if (currentIndex > 0) {
            currentIndex--;
            showCurrentImage();
        }
    }

    //下一张
    public void next_edit(View view) {
        // Stops at the last image; a null list does nothing.
        if (global.currentImages != null && currentIndex < global.currentImages.size() - 1) {
            currentIndex++;
            showCurrentImage();
        }
    }

    //返回
    public void back_edit(View view) {
        if (isCheckPage) {
            // Task mode finishes without setting a result.
            setResult(66);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the back button, so review mode still reports 66.
        back_edit(null);
    }
}
