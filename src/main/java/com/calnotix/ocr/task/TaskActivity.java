/*
 * Manages the picture list of the current project task. It adds pictures through the picker, lets
 * the user select, edit, delete and mark them ready, and uploads ready pictures one at a time.
 * Picture records live in ImgStatusSQLiteHelper, keyed by MD5 and carrying a status string. reload
 * queries them by status into selImageList, which the grid adapter shows and which the upload code
 * updates as each item moves through its states. Uploading runs as a chain on a background thread:
 * uploadfiles takes the next queued item, uploadTask zips its folder and posts it, and every
 * completion or error path calls back into uploadfiles until the queue empties or a limit stops
 * the run. Shared state such as the current project, task, page and image lists lives in global,
 * and isUploadStatus gates navigation, with confirm dialogs routed into submit by a string tag.
 */
package com.calnotix.ocr.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedTreeMap;
import com.calnotix.ocr.R;
import com.calnotix.ocr.base.BaseActivity_Event;
import com.calnotix.ocr.common.errorlog;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.fileUtil;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.urls;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.image.CropImageView;
import com.calnotix.ocr.image.GlideImageLoader;
import com.calnotix.ocr.image.ImageFolder;
import com.calnotix.ocr.image.ImageGridActivity;
import com.calnotix.ocr.image.ImageItem;
import com.calnotix.ocr.image.ImagePicker;
import com.calnotix.ocr.image.ImagePickerAdapter;
import com.calnotix.ocr.image.ImgStatusSQLiteHelper;
import com.calnotix.ocr.image.SelectDialog;
import com.calnotix.ocr.info.ImageMetadata;
import com.calnotix.ocr.setting.OperateActivity;
import com.calnotix.ocr.utils.CommUtil;
import com.calnotix.ocr.utils.CommonDialog;
import com.calnotix.ocr.utils.FileUploader;
import com.calnotix.ocr.utils.JsonUtil;
import com.calnotix.ocr.utils.Notification;
import com.calnotix.ocr.utils.ThumbnailBuildTask;
import com.calnotix.ocr.utils.WaterWaveView;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;

/**
 * Acts as its own listener for grid taps, thumbnail-build progress, the confirm dialog (submit)
 * and the album list dialog (selectImageComplete), so each of those flows re-enters this activity
 * through the matching callback.
 */
public class TaskActivity extends BaseActivity_Event implements ImagePickerAdapter.OnRecyclerViewItemClickListener, ThumbnailBuildTask.Callback, CommonDialog.chooseDialogListener, CommonDialog.imageDialogListener {

    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * 图片可选的最大数
     **/
    private int imageMaxCount = global.loadCount;
    private Button uploadBtn, addBtn;//上传,选择
    private TextView tipsText, uploadTitle, editTitle, taskTitle;
    private ImagePickerAdapter adapter;
    private LinearLayout addWrap, editWrap, addOperate;
    private Button chooseStatusBtn, chooseAllBtn, cancelBtn;


    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    /**
     * The mode that decides what a grid tap, the add/upload button and the selection toolbar do.
     * onItemClick and addPicToTaskOrUpload compare against the exact strings "add", "edit" and
     * "upload".
     */
    private String isPageStatus = "add";//add为添加 edit为编辑上传
    /**
     * Set by uploadPic. Cleared when the queue drains, when the error limit is hit, when the
     * server ends the run, or when submit leaves the page. uploadfiles checks it before each item,
     * so clearing it ends the chain after the item in flight.
     */
    private boolean isUploadStatus = false;//false:默认不在上传中 true:正在上传中

    /**
     * uploadError goes on only while uploadErrorCount is below both errorMaxCount and
     * uploadMaxCount. uploadMaxCount is replaced by the server's count after each success and set
     * back to errorMaxCount when the server ends a run. uploadPic does not reset it, so a limit
     * from the last reply carries into the next run.
     */
    private int uploadErrorCount = 0;//上传出错次数
    private int errorMaxCount = 20;
    private int uploadMaxCount = 20;

    //全部图片列表
    ArrayList<ImageItem> selImageList = new ArrayList<>();
    /**
     * Filled only by reload in upload mode, from its own status "1" query. uploadPic marks these
     * items in the grid and copies them into the queue.
     */
    ArrayList<ImageItem> toUploadList = new ArrayList<>();//待上传图片列表
    /**
     * The last list returned by the picker. onThumbnailCallback walks this field, not its own
     * argument, so the field must still hold the batch that was passed to ThumbnailBuildTask.
     */
    ArrayList<ImageItem> images = new ArrayList<>();//返回图片列表
    /**
     * The selection used by edit, delete and save and by the add-mode tap. submit's delete branch
     * replaces it with a new list rather than clearing it.
     */
    private ArrayList<ImageItem> mImageItems = new ArrayList<>();//选择图片列表
    /**
     * Set by moreOperate_task. Once it is true, onResume no longer re-runs init or reloads the
     * list.
     */
    private boolean isOperatePage = false;//跳到其他界面则不再刷新该界面

    /**
     * initWidget must run here, before onResume, because init calls resetAddStatus, which calls
     * clearChoiceImages, which uses the adapter. The MD5 cache in global.md5s is loaded from the
     * database; it is loaded again after thumbnails are built and after deletes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        initImagePicker();
        initWidget();
        global.md5s = ImgStatusSQLiteHelper.getInstance(getApplication()).queryData();
        errorlog.writelog("TaskActivity-----onCreate()");
    }

    /**
     * 图片选择器配置
     */
    private void initImagePicker() {
        // The picker is a shared singleton, so these settings hold for every picker screen opened
        // later. The selection limit uses imageMaxCount, the same value given to the adapter as
        // its maximum.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(false);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(imageMaxCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * 页面控件初始化
     **/
    private void initWidget() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // selImageList is replaced here and handed to the adapter. Later code changes this same
        // list in place and passes it back with setImages, so the grid and the upload code always
        // work on one list object.
        selImageList = new ArrayList<>();
        adapter = new ImagePickerAdapter(TaskActivity.this, selImageList, imageMaxCount);
        adapter.setOnItemClickListener(TaskActivity.this);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(TaskActivity.this, 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Called from onResume, so the views are looked up again on every resume while isOperatePage
     * is false. resetAddStatus needs these fields, so it runs only after all the lookups. The
     * title joins the project name and task name with no separator.
     */
    private void init() {
        taskTitle = (TextView) findViewById(R.id.taskTitle);
        editTitle = (TextView) findViewById(R.id.editTitle);
        uploadTitle = (TextView) findViewById(R.id.uploadTitle);
        addBtn = (Button) findViewById(R.id.addBtn);
        uploadBtn = (Button) findViewById(R.id.uploadBtn);
        addOperate = (LinearLayout) findViewById(R.id.addOperate);
        addWrap = (LinearLayout) findViewById(R.id.addWrap);
        editWrap = (LinearLayout) findViewById(R.id.editWrap);
        chooseStatusBtn = (Button) findViewById(R.id.chooseStatusBtn);
        chooseAllBtn = (Button) findViewById(R.id.chooseAllBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        tipsText = (TextView) findViewById(R.id.tipsText);
        resetAddStatus();
        taskTitle.setText(global.currentProjectInfo.getProName() + global.currentTaskInfo.getTaskName());
    }

    /**
     * global.currentPage picks which tab reopens, and back_task sets it to "edit" before
     * finishing. Any other value leaves the add-mode state set up by init and loads no list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isOperatePage) {
            init();
            if (global.currentPage.equals("edit")) {
                showEditTask(null);
            } else if (global.currentPage.equals("upload")) {
                showUploadTask(null);
            }
        }

    }

    /**
     * 查询结果展示
     **/
    private void reload(String loadType) {
        // Edit mode shows only status "0" records. Any other type shows the status "1" records
        // followed by the status "2" records. toUploadList comes from a separate query, and
        // uploadPic and uploadTask find its items in selImageList through contains and indexOf,
        // which rely on ImageItem.equals.
        ArrayList<ImageItem> queryList = new ArrayList<ImageItem>();
        if (loadType.equals("edit")) {
            queryList = CommUtil.getDataByStatus("0", this);//查询可编辑
        } else {
            queryList = CommUtil.getDataByStatus("1", this);//查询待上传
            //赋值全局变量待上传图片列表
            toUploadList = CommUtil.getDataByStatus("1", this);
            queryList.addAll(CommUtil.getDataByStatus("2", this));//查询已上传
        }

        // A non-null result replaces the grid content, and a null result empties it. If the
        // adapter is missing and the result is non-null, nothing changes.
        if (adapter != null && queryList != null) {
            selImageList.clear();
            selImageList.addAll(queryList);
            adapter.setImages(selImageList);
        } else {
            if (queryList == null) {
                selImageList.clear();
                adapter.setImages(selImageList);
            }
        }
    }

    /**
     * In edit mode a tap toggles selection and dims the cell to 0.2 alpha. In add mode the tap
     * opens the editor at once. In upload mode only status "1" items can be sent back to "0",
     * after which the upload list is reloaded so that item leaves it.
     */
    public void onItemClick(View view, ImageItem item) {
        //编辑状态下，2回操作是去除选中与添加选中
        if (isPageStatus.equals("edit")) {
            if (item.isChecked()) {
                //去掉选中
                view.setAlpha(1f);
                item.setChecked(false);
                mImageItems.remove(item);
                tipsText.setText(getResources().getString(R.string.choosePic, mImageItems.size()));
            } else {
                //添加选中
                view.setAlpha(0.2f);
                item.setChecked(true);
                mImageItems.add(item);
                tipsText.setText(getResources().getString(R.string.choosePic, mImageItems.size()));
            }
            //添加状态直接跳转去编辑页面
        } else if (isPageStatus.equals("add")) {
            // The item is appended rather than replacing the list, so whatever mImageItems already
            // holds also goes to the editor.
            mImageItems.add(item);
            linkEditTaskActivity(mImageItems);
        } else if (isPageStatus.equals("upload")) {//待上传可重新编辑
            if (item.getStatus().equals("1")) {
                // The database row changes first. The reload then reads the new status, so the
                // item drops out of the upload tab.
                ImgStatusSQLiteHelper.getInstance(getApplication()).updateStatusByImgMd5("0", item.getMd5(), "可编辑");
                loadListView("upload");
            }
        }

    }

    /**
     * 返回
     *
     * @param view
     */
    public void back_task(View view) {
        // While an upload runs, leaving needs confirmation: the "backPage" tag makes submit stop
        // the upload and finish. Otherwise, setting currentPage to "edit" makes the next onResume
        // of this activity open the edit tab.
        if (isUploadStatus) {
            CommonDialog.showChooseDialog(TaskActivity.this, getResources().getString(R.string.dialog_tip13), true, "backPage");
        } else {
            global.currentPage = "edit";
            finish();
        }
    }

    //显示编辑
    public void showEditTask(View view) {
        // Also reached from onResume and from submit's "editPage" branch once the flag is cleared.
        // It changes views, so it must run on the UI thread.
        if (isUploadStatus) {
            CommonDialog.showChooseDialog(TaskActivity.this, getResources().getString(R.string.dialog_tip13), true, "editPage");
        } else {
            global.currentPage = "edit";
            resetAddStatus();
            editTitle.setTextColor(getResources().getColor(R.color.mainColor));
            uploadTitle.setTextColor(getResources().getColor(R.color.black));
            loadListView("edit");
        }
    }

    //显示上传
    public void showUploadTask(View view) {
        // While an upload runs this does nothing and shows no dialog, unlike showEditTask. The
        // selection is cleared first, so no checked state carries over into upload mode.
        if (!isUploadStatus) {
            clearChoiceImages();
            global.currentPage = "upload";
            isPageStatus = "upload";
            addBtn.setVisibility(View.GONE);
            uploadBtn.setVisibility(View.VISIBLE);
            addOperate.setVisibility(View.GONE);
            editTitle.setTextColor(getResources().getColor(R.color.black));
            uploadTitle.setTextColor(getResources().getColor(R.color.mainColor));
            addWrap.setVisibility(View.VISIBLE);
            editWrap.setVisibility(View.GONE);
            loadListView("upload");
        }

    }

    /**
     * 加载列表
     *
     * @param loadtype:edit:编辑页  upload:上传页
     **/
    private void loadListView(String loadtype) {
        // Every list refresh goes through here. An exception from the queries or the adapter is
        // logged, and the grid keeps its previous content.
        try {
            reload(loadtype);
        } catch (Exception e) {
            errorlog.writelog("TaskActivity-----loadListView()-----type=" + loadtype + e.toString());
            Log.d("获取失败---", "" + e);
        }
    }

    /**
     * 链接编辑页面
     **/
    private void linkEditTaskActivity(ArrayList<ImageItem> items) {
        // The editor receives the list through global.currentImages, not the intent. Request code
        // 44 is what onActivityResult checks in order to reload the edit tab on return.
        Intent intent = new Intent(TaskActivity.this, EditTaskActivity.class);
        global.currentImages = items;
        startActivityForResult(intent, 44);
    }

    //弹出框事件监听
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        // The dialog is built even while the activity is finishing but is shown only when it is
        // not; the caller gets the dialog either way.
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 添加照片或上传
     **/
    public void addPicToTaskOrUpload(View view) {
        // One button serves both modes: add opens the source chooser and upload starts the queue.
        // In "edit" mode it does nothing.
        if (isPageStatus.equals("add")) {
            addPicToTask(null);
        } else if (isPageStatus.equals("upload")) {
            uploadPic(null);
        }
    }

    /**
     * 添加照片
     **/
    public void addPicToTask(View view) {
        List<String> names = new ArrayList<>();
        names.add(getResources().getString(R.string.takePhoto));//拍照
        names.add(getResources().getString(R.string.album)); //相册
        // Positions follow the order of names. Position 0 opens the grid with TAKE set. Position 1
        // shows the album dialog tagged "chooseAlbum", whose pick comes back through
        // selectImageComplete. Both routes end in an ImageGridActivity result under
        // REQUEST_CODE_SELECT.
        showDialog(new SelectDialog.SelectDialogListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: // 直接调起相机
                        Intent intentstart = new Intent(TaskActivity.this, ImageGridActivity.class);
                        intentstart.putExtra("TAKE", true); // 是否是直接打开相机
                        startActivityForResult(intentstart, REQUEST_CODE_SELECT);
                        break;
                    case 1:
                        utils.getAllAlbumList();
                        CommonDialog.showItemDialog(TaskActivity.this, R.string.ip_choose_album, global.imageFolderListChoose, global.imageFolderList, "chooseAlbum");
                        break;
                }
            }
        }, names);

    }

    //选择图片后返回处理
    public void selectImageComplete(ImageFolder folder, String chooseType) {
        // The chosen folder reaches the grid only through global.albumPath, so it is set before
        // the grid starts. Tags other than "chooseAlbum" are ignored.
        Log.d("selectComplete---", "type---" + chooseType);
        Log.d("selectComplete---", "args---" + folder.path.toString());
        try {
            if (chooseType.equals("chooseAlbum")) {
                global.albumPath = folder.path;
                Intent intent = new Intent(TaskActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }
        } catch (Exception e) {
            Log.d("setting selectComplete", e.toString());
            errorlog.writelog("SettingActivity-----selectComplete()-----" + e.toString());
        }
    }

    /**
     * 上传图片
     **/
    public void uploadPic(View view) {
        // A second tap while running only shows a toast. The queued items show status "5" in the
        // grid, while the database keeps them at "1" until each one succeeds. The counted-error
        // total restarts at 0, but uploadMaxCount keeps its last value.
        if (!isUploadStatus) {
            if (toUploadList.size() > 0) {
                isUploadStatus = true;
                //全部变成排队中
                for (int i = 0; i < toUploadList.size(); i++) {
                    if (selImageList.contains(toUploadList.get(i))) {
                        selImageList.get(selImageList.indexOf(toUploadList.get(i))).setStatus("5");
                    }
                    adapter.setImages(selImageList);
                }
                uploadErrorCount = 0;
                new Thread() {
                    @Override
                    public void run() {
                        // The size check above matters here, because ArrayBlockingQueue throws
                        // IllegalArgumentException for a capacity of 0. The queue copies
                        // toUploadList as it stands when the thread starts.
                        BlockingQueue<ImageItem> queue = getTaskQueue(toUploadList);
                        uploadfiles(queue);
                    }
                }.start();
            } else {
                utils.toast(TaskActivity.this, R.string.toast_tip24, "short");
            }
        } else {
            utils.toast(TaskActivity.this, R.string.toast_tip25, "short");
        }
    }

    /**
     * 上传文件
     **/
    private void uploadfiles(BlockingQueue<ImageItem> queue) {
        // One step of the chain: it takes at most one item and starts its upload. uploadTask's
        // callbacks and error paths call back in for the next item, so items go strictly one after
        // another. If isUploadStatus was cleared elsewhere, the call returns and the chain ends.
        if (isUploadStatus) {
            ImageItem imageItem = queue.poll();
            // An empty poll means the run is over. The flag clears, the upload tab is reloaded
            // from the database, and a system notification is posted from this background thread.
            if (imageItem == null) {
                isUploadStatus = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadListView("upload");
                    }
                });
                //通知提醒
                Notification.message(TaskActivity.this, getResources().getString(R.string.tips_03), getResources().getString(R.string.tips_04));
            } else {
                uploadTask(imageItem, queue);
            }
        }
    }

    /**
     * 上传任务
     **/
    private void uploadTask(ImageItem imageItem, BlockingQueue<ImageItem> queue) {
        // The steps run in a fixed order. The folder IMGDIR/<md5> must exist; metadata.json is
        // written if missing; log files are moved in; the folder is zipped to <md5>.zip inside
        // itself; the item shows status "3"; the parameters are built; then the zip is posted.
        // Each early failure calls uploadError with countError false, so missing files do not use
        // up the error budget.
        try {
            File imageFile = new File(file.IMGDIR + File.separator + imageItem.getMd5());
            if (!imageFile.exists()) {
                Log.d("UPLOAD", "uploadclick: imageFile is not exists");
                errorlog.writelog("TaskActivity-----uploadTask()-----imageFile is not exists");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        utils.toast(TaskActivity.this, R.string.toast_tip28, "short");
                    }
                });
                // No zip exists yet, so null is passed. uploadError's deletion sits in its own
                // try, and any exception from it is ignored.
                uploadError(imageItem, queue, null, false);
                return;
            }
            //构造meta信息
            constructImageData(imageItem);
            //移动日志文件
            utils.moveLogfiles(imageFile.toString());
            //压缩包文件路径
            String zipPath = imageFile.toString() + File.separator + imageItem.getMd5() + ".zip";
            // Example: MD5 "ab12" gives folder IMGDIR/ab12 and zip IMGDIR/ab12/ab12.zip, written
            // into the folder it archives. The zip's existence is checked next instead of relying
            // on this call.
            fileUtil.createZip(imageFile.toString(), zipPath);

            final File zipFile = new File(zipPath);
            if (!zipFile.exists()) {
                Log.d("UPLOAD", "uploadclick: zipFile is not exists");
                errorlog.writelog("TaskActivity-----uploadTask()-----zipFile is not exists");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        utils.toast(TaskActivity.this, R.string.toast_tip29, "short");
                    }
                });
                uploadError(imageItem, queue, zipFile, false);
                return;
            }
            // Status "3" is set on the shared list object and pushed to the adapter through
            // runOnUiThread, because this method runs on the upload thread.
            if (selImageList.contains(imageItem)) {
                selImageList.get(selImageList.indexOf(imageItem)).setStatus("3");
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setImages(selImageList);
                }
            });

            //构造上传参数
            Map<String, String> paramsMap = utils.constructParams(zipPath, imageItem.getPath(), file.IMGDIR + File.separator + imageItem.getMd5() + "/metadata.json", false, "");
            // A null parameter map ends this item as a non-counted error.
            if (paramsMap == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        utils.toast(TaskActivity.this, R.string.toast_tip30, "short");
                    }
                });
                uploadError(imageItem, queue, zipFile, false);
                return;
            }

            // The callbacks keep the chain going. A success calls uploadfiles directly, and most
            // failures go through uploadError. Only the server-stop branch in onFinish ends
            // without either, which leaves the rest of the queue unsent.
            FileUploader.upload(urls.getUploadUrl(), zipFile, paramsMap,
                    new FileUploader.FileUploadListener() {
                        // The progress view is looked up in global.imagesMap by item. Progress 1.0
                        // also stops the wave animation. If the lookup or cast throws, for example
                        // when the map has no view for the item, the item shows status "4" but the
                        // transfer itself goes on.
                        @Override
                        public void onProgress(long fileLength, double progress) {
                            try {
                                WaterWaveView waterWaveView = (WaterWaveView) global.imagesMap.get(imageItem).findViewById(R.id.wave_view);
                                if (progress == 1.0) {
                                    waterWaveView.stopWave();
                                }
                                waterWaveView.setmWaterLevel((float) progress);
                            } catch (Exception e) {
                                Log.d("AlertDialogUtils", "已关闭" + e);
                                errorlog.writelog("TaskActivity-----uploadTask()-----" + e.toString());
                                if (selImageList.contains(imageItem)) {
                                    selImageList.get(selImageList.indexOf(imageItem)).setStatus("4");
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setImages(selImageList);
                                    }
                                });
                            }
                        }

                        // Only HTTP 200 is parsed. Any other code shows toast_tip13 followed by
                        // the code and counts as one error.
                        @Override
                        public void onFinish(final int responseCode, final String responseStr, Map<String, List<String>> headers) {
                            Log.i("onFinish---", "res---" + responseStr);
                            // Always true here, so every error that reaches uploadError from
                            // onFinish counts toward the limit.
                            Boolean countError = true;
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                errorlog.writelog("TaskActivity-----uploadTask()-----onFinish" + responseStr + "-----" + utils.getIPAddress(TaskActivity.this));
                                try {
                                    // The reply must carry string fields result, msg and count. A
                                    // missing field or invalid JSON throws into the catch below,
                                    // which counts as one error.
                                    JSONObject jsonObj = new JSONObject(responseStr);
                                    String result = jsonObj.getString("result");
                                    final String msg = jsonObj.getString("msg");
                                    String count = jsonObj.getString("count");
                                    Log.i("onFinish---", "isupok---" + msg);
                                    Log.i("onFinish---", "isupok---" + result);

                                    //上传成功
                                    if (result.trim().equals("0")) {
                                        // A success resets the failure count and takes the
                                        // server's count as the new limit. Example: count "3" lets
                                        // the next three counted failures continue, at counts 0, 1
                                        // and 2, and the fourth stops the run. A non-numeric count
                                        // throws here, before the database update, and is handled
                                        // as an error.
                                        uploadMaxCount = Integer.parseInt(count);//最大次数重新赋值
                                        uploadErrorCount = 0;//重置出错次数
                                        //更新状态为已上传
                                        ImgStatusSQLiteHelper.getInstance(getApplication()).updateStatusByImgMd5("2", imageItem.getMd5(), "已上传");
                                        try {
                                            if (zipFile.exists()) {
                                                zipFile.delete();
                                            }
                                        } catch (Exception e) {
                                            //忽略删除失败
                                        }
                                        if (selImageList.contains(imageItem)) {
                                            selImageList.get(selImageList.indexOf(imageItem)).setStatus("2");
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.setImages(selImageList);
                                            }
                                        });

                                        // Called from inside the callback, so the next item starts
                                        // on whatever thread FileUploader delivers onFinish on.
                                        uploadfiles(queue);
                                    } else {
                                        // A refusal with count "0" ends the whole run without
                                        // calling uploadError. The counters return to 0 and
                                        // errorMaxCount, the flag clears, and the upload tab
                                        // reloads; unsent items stay at status "1".
                                        if (!result.trim().equals("0") && count.trim().equals("0")) {
                                            Log.e("onFinish---", "fail---" + msg);
                                            errorlog.writelog("TaskActivity-----uploadTask()-----fail" + msg);
                                            uploadErrorCount = 0;//达到最大次数也要重置出错次数
                                            uploadMaxCount = errorMaxCount;//最大次数重新赋值
                                            isUploadStatus = false;
                                            try {
                                                if (zipFile.exists()) {
                                                    zipFile.delete();
                                                }
                                            } catch (Exception e) {
                                                //忽略删除失败
                                            }

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    utils.toast(TaskActivity.this, R.string.dialog_tip23, "short");
                                                    loadListView("upload");
                                                }
                                            });
                                        } else {
                                            // Any other refusal shows the server's msg and counts
                                            // as one error.
                                            errorlog.writelog("TaskActivity-----uploadTask()-----" + msg);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            uploadError(imageItem, queue, zipFile, countError);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("onFinish---", "fail---" + e);
                                    errorlog.writelog("TaskActivity-----uploadTask()-----error" + e.toString());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    uploadError(imageItem, queue, zipFile, countError);
                                }
                            } else {
                                Log.e("onFinish---", "fail---" + responseCode);
                                errorlog.writelog("TaskActivity-----uploadTask()-----error" + responseCode);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(TaskActivity.this, getString(R.string.toast_tip13) + "---" + responseCode, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                uploadError(imageItem, queue, zipFile, countError);
                            }
                        }

                        // Transport failures count as one error. The zip is deleted inside
                        // uploadError.
                        @Override
                        public void onFail(int responseCode, String responseError) {
                            Log.e("onFail---", "fail:" + responseCode);
                            errorlog.writelog("TaskActivity-----uploadTask()-----onFail" + responseError);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), responseError, Toast.LENGTH_SHORT).show();
                                }
                            });
                            uploadError(imageItem, queue, zipFile, true);
                        }

                    });
        } catch (final Exception e) {
            // Exceptions thrown while preparing the upload mark the item failed, and the run goes
            // on with the rest of the queue.
            Log.d("uploadfiles", e.toString());
            // This path does not go through uploadError, so it neither deletes the zip nor changes
            // uploadErrorCount.
            if (selImageList.contains(imageItem)) {
                selImageList.get(selImageList.indexOf(imageItem)).setStatus("4");
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setImages(selImageList);
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            });
            uploadfiles(queue);
        }
    }


    //上传错误 countError:是否计入出错次数
    private void uploadError(ImageItem imageItem, BlockingQueue<ImageItem> queue, final File zipFile, Boolean countError) {
        // The zip is deleted whatever happens next. The failed item keeps status "1" in the
        // database, so a later run queues it again.
        try {
            if (zipFile.exists()) {
                zipFile.delete();
            }
        } catch (Exception e) {
            //忽略删除失败
        }
        // The limit is checked before the increment. Example: with errorMaxCount 20 and
        // uploadMaxCount 5, failures at counts 0 to 4 continue, and the sixth counted failure
        // finds 5 < 5 false and stops. A non-counted error still checks the limit but does not
        // raise the count.
        if (uploadErrorCount < errorMaxCount && uploadErrorCount < uploadMaxCount) {
            if (countError) {
                uploadErrorCount++;
            }
            if (selImageList.contains(imageItem)) {
                selImageList.get(selImageList.indexOf(imageItem)).setStatus("4");
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setImages(selImageList);
                    utils.toast(TaskActivity.this, R.string.toast_tip13, "short");
                }
            });

            uploadfiles(queue);
        } else {
            // Stopping here leaves the remaining items in the queue. The reload replaces the
            // in-memory statuses with those stored in the database.
            isUploadStatus = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadListView("upload");
                }
            });
        }
    }

    //构造待上传的队列
    private BlockingQueue<ImageItem> getTaskQueue(ArrayList<ImageItem> toUploadList) {
        // Capacity equals the list size, so every offer fits and the order of toUploadList becomes
        // the upload order.
        BlockingQueue<ImageItem> queue = new ArrayBlockingQueue<ImageItem>(toUploadList.size());
        for (int i = 0; i < toUploadList.size(); i++) {
            queue.offer(toUploadList.get(i));
        }
        return queue;
    }

    //编辑中选择跳转样式
    public void chooseStatus(View view) {
        // Enters selection mode: a grid tap now toggles selection, and the edit toolbar replaces
        // the add area.
        isPageStatus = "edit";
        global.currentPage = "edit";
        chooseStatusBtn.setVisibility(View.GONE);
        chooseAllBtn.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        addWrap.setVisibility(View.GONE);
        editWrap.setVisibility(View.VISIBLE);
    }

    //编辑中全选
    public void chooseAll(View view) {
        //清空图片，避免多次全选累加
        mImageItems.clear();
        // Every item the adapter holds is checked and selected. The alpha that onItemClick sets on
        // a cell is not touched here.
        for (int i = 0; i < adapter.getImages().size(); i++) {
            adapter.getImages().get(i).setChecked(true);
            mImageItems.add(adapter.getImages().get(i));
        }
        adapter.notifyDataSetChanged();
        tipsText.setText(getResources().getString(R.string.choosePic, mImageItems.size()));
    }

    //清空选中图片
    private void clearChoiceImages() {
        // Unchecks every item in selImageList and empties the selection, so the tip shows a count
        // of 0.
        for (int i = 0; i < selImageList.size(); i++) {
            selImageList.get(i).setChecked(false);
        }
        adapter.notifyDataSetChanged();
        mImageItems.clear();
        tipsText.setText(getResources().getString(R.string.choosePic, mImageItems.size()));
    }

    //编辑中取消
    public void cancel(View view) {
        // Leaves selection mode through the same reset that is used on load, which also drops the
        // selection.
        resetAddStatus();
    }

    //保存
    public void save(View view) {
        // With a selection, only the selected items are validated and the tag is "toUpload".
        // Without one, every adapter item is validated and the tag is "allToUpload".
        if (mImageItems.size() > 0) {
            if (checkCanSave(mImageItems)) {
                CommonDialog.showChooseDialog(TaskActivity.this, getResources().getString(R.string.dialog_tip14), true, "toUpload");
            } else {
                utils.toast(TaskActivity.this, R.string.saveError, "short");
            }
        } else {
            // This local list shadows the field of the same name, so the field is not changed
            // here.
            ArrayList<ImageItem> toUploadList = new ArrayList<>();
            for (ImageItem image : adapter.getImages()) {
                toUploadList.add(image);
            }
            if (checkCanSave(toUploadList)) {
                // An empty grid passes checkCanSave because its loop has nothing to reject, so the
                // emptiness is caught here and toast_tip26 is shown instead.
                if (adapter.getImages().size() > 0) {
                    CommonDialog.showChooseDialog(TaskActivity.this, getResources().getString(R.string.dialog_tip15), true, "allToUpload");
                } else {
                    utils.toast(TaskActivity.this, R.string.toast_tip26, "short");
                }
            } else {
                utils.toast(TaskActivity.this, R.string.saveError, "short");
            }
        }
    }

    //重置状态
    private void resetAddStatus() {
        // Restores add mode: the add button and add area are shown, the upload button and
        // selection toolbar are hidden, and the selection is cleared. It needs the views from init
        // and the adapter from initWidget.
        isPageStatus = "add";
        addBtn.setVisibility(View.VISIBLE);
        uploadBtn.setVisibility(View.GONE);
        addOperate.setVisibility(View.VISIBLE);
        addWrap.setVisibility(View.VISIBLE);
        editWrap.setVisibility(View.GONE);
        chooseStatusBtn.setVisibility(View.VISIBLE);
        chooseAllBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        clearChoiceImages();
    }

    //编辑
    public void editPic(View view) {
        // Opens the editor with the current selection, or shows a toast when nothing is selected.
        if (mImageItems.size() > 0) {
            linkEditTaskActivity(mImageItems);
        } else {
            utils.toast(TaskActivity.this, R.string.toast_tip26, "short");
        }
    }

    //删除
    public void deletePics(View view) {
        // Only asks for confirmation, with the selected count in the prompt. The deletion itself
        // runs in submit under the "delete" tag.
        if (mImageItems.size() > 0) {
            CommonDialog.showChooseDialog(TaskActivity.this, getResources().getString(R.string.ip_delete_select_pic, mImageItems.size()), true, "delete");
        } else {
            utils.toast(TaskActivity.this, R.string.toast_tip26, "short");
        }
    }

    //更多操作
    public void moreOperate_task(View view) {
        // Opening OperateActivity sets isOperatePage, so this screen skips its reload on later
        // resumes. submit's "operatePage" branch also calls this from its worker thread after
        // clearing the flag.
        if (isUploadStatus) {
            CommonDialog.showChooseDialog(TaskActivity.this, getResources().getString(R.string.dialog_tip13), true, "operatePage");
        } else {
            isOperatePage = true;
            Intent intent_operate = new Intent(this, OperateActivity.class);
            startActivity(intent_operate);
        }

    }

    /**
     * Opens the load dialog that onThumbnailCallback later updates and closes through
     * refreshLoadDialogHandler.
     */
    @Override
    public void onThumbnailStart() {
        CommonDialog.showLoadDialog(TaskActivity.this, R.string.dialog_tip8);
    }

    /**
     * First sends the dialog a what=2 message carrying new text. After 500 ms, on the looper of
     * the thread that delivered this callback, it renames and files each picked image as
     * IMGDIR/<md5>/<md5>.<ext>, with thumb_<md5>.png beside it. It then refreshes the MD5 cache
     * and the edit tab and sends what=1; any exception sends what=3 with an error text instead.
     */
    @Override
    public void onThumbnailCallback(ArrayList<ImageItem> images) {
        Message message = Message.obtain();
        message.obj = getResources().getString(R.string.dialog_tip9);
        message.what = 2;
        CommonDialog.refreshLoadDialogHandler.sendMessage(message);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    for (int i = 0; i < TaskActivity.this.images.size(); i++) {
                        ImageItem item = TaskActivity.this.images.get(i);
                        //文件重命名
                        String imgMd5 = fileUtil.getFileEnctryStrExt(item.getPath(), CommUtil.EncryptType.MD5);
                        // The MD5 names the folder and the file and becomes the item's key. The
                        // SHA-256 is only stored with the record.
                        String imgSha256 = fileUtil.getFileEnctryStrExt(item.getPath(), CommUtil.EncryptType.SHA256);
                        item.setMd5(imgMd5);

                        //移动编辑缩略图到对应工程目录下
                        String filepath = file.IMGDIR + "/" + imgMd5;
                        // An item whose folder cannot be created is skipped, and no record is
                        // written for it.
                        if (fileUtil.tryCreateDir(filepath + "/")) {
                            //将所有图片文件名重命名为文件md5
                            if (item.getName() == null || item.getName().equals("")) {
                                // Example: path /DCIM/IMG_1.jpg with no name gives name IMG_1.jpg,
                                // then new name <md5>.jpg and new path /DCIM/<md5>.jpg, so the
                                // renamed copy sits beside the original.
                                String fileName = item.getPath().substring(item.getPath().lastIndexOf("/") + 1, item.getPath().length());
                                item.setName(fileName);
                            }
                            // The extension is taken as the part after the last dot.
                            String imgNewname = imgMd5 + "." + fileUtil.getFileExt(item.getName());
                            item.setName(imgNewname);
                            String imgnewpath = item.getPath().substring(0, item.getPath().lastIndexOf("/") + 1) + imgNewname;
                            File originalFile = new File(item.getPath());

                            // The original is deleted only after the copy succeeds. The item's
                            // path then points at the copy, which is moved into the project folder
                            // next.
                            if (fileUtil.tryCopyFile(item.getPath(), imgnewpath)) {
                                originalFile.delete();
                                item.setPath(imgnewpath);
                                // The name is split on a literal dot, so the first part of
                                // <md5>.jpg is the MD5.
                                String thumbnailPath = filepath + File.separator + "thumb_" + item.getName().split("\\.")[0] + ".png";
                                fileUtil.tryMoveFile(TaskActivity.this, item.getPath(), filepath + File.separator + item.getName(), false);
                                // The database record is written only when the thumbnail move
                                // returns true. It stores the item's current status with the
                                // project, task and user ids.
                                if (fileUtil.tryMoveFile(TaskActivity.this, item.getThumbPath(), thumbnailPath, true)) {
                                    CommUtil.record_ImgAdd_Base(item.getMd5(), imgSha256, item.getName(), filepath + File.separator + item.getName(), thumbnailPath, global.currentProjectInfo.getProId(), item.getStatus(), global.currentTaskInfo.getTaskId(), global.uid, global.currentProjectInfo.getProNo(), getApplication());
                                }
                            }
                        }
                    }
                    //更新images
                    global.md5s = ImgStatusSQLiteHelper.getInstance(getApplication()).queryData();
                    // Reloading the edit tab replaces the picker items appended in
                    // onActivityResult with the status "0" records held in the database.
                    loadListView("edit");
                    Message message = Message.obtain();
                    message.what = 1;
                    CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                } catch (Exception e) {
                    Log.d("onThumbnailCallback", e.toString());
                    errorlog.writelog("TaskActivity-----onThumbnailCallback()-----" + e.toString());
                    Message message = Message.obtain();
                    message.what = 3;
                    message.obj = getResources().getString(R.string.dialog_tip6);
                    CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                }
            }
        }, 500);


    }


    /**
     * Request 44 is the editor; coming back from it reloads the edit tab whatever its result. A
     * picker result is appended to the grid at once and then handed to ThumbnailBuildTask with
     * this activity as its callback. A preview result with code 1005 replaces the grid instead.
     * Both store the list in images, which onThumbnailCallback later walks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 44) {
            loadListView("edit");
        } else {
            //添加照片流程
            if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS && data != null && requestCode == REQUEST_CODE_SELECT) {
                //添加图片返回
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                    //开始制作缩略图
                    new ThumbnailBuildTask(this, images, this).execute();

                }
            }
            if (resultCode == 1005 && data != null && requestCode == REQUEST_CODE_PREVIEW) {
                //预览图片返回
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                    //开始制作缩略图
                    new ThumbnailBuildTask(this, images, this).execute();
                }

            }
        }
    }

    //确认弹出框后的操作
    @Override
    public void submit(final String operType) throws Exception {
        // Runs when a confirm dialog is accepted, with the tag that was given to showChooseDialog.
        // The load dialog opens first, and the worker thread sends what=1 at the end whichever
        // branch ran, including tags that match none.
        CommonDialog.showLoadDialog(TaskActivity.this, R.string.dialog_tip4);
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (operType.equals("delete")) {
                    ImgStatusSQLiteHelper dbHelper = ImgStatusSQLiteHelper.getInstance(getApplication());
                    // deleted keeps the old list object after mImageItems is replaced below, so
                    // the UI runnable can still remove those items from the grid list.
                    final ArrayList<ImageItem> deleted = mImageItems;
                    for (int j = 0; j < mImageItems.size(); j++) {
                        // Each selected item loses its database row and its IMGDIR/<md5> folder.
                        // That folder holds the files onThumbnailCallback and constructImageData
                        // placed there.
                        dbHelper.deleteItem(mImageItems.get(j).getMd5());//删除数据库
                        file.deleteDirectory(file.IMGDIR + File.separator + mImageItems.get(j).getMd5());//删除原图目录
                    }
                    //更新全局图片列表
                    global.md5s = dbHelper.queryData();
                    mImageItems = new ArrayList<>();
                    // global.currentImages is cleared because it may still reference deleted
                    // items.
                    global.currentImages = null;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The grid's list is changed on the UI thread, where the grid reads it.
                            // The index is looked up first so the exact selected object is removed.
                            for (int j = 0; j < deleted.size(); j++) {
                                selImageList.remove(selImageList.indexOf(deleted.get(j)));//删除图片列表
                            }
                            adapter.setImages(selImageList);
                            // The tip is reset to 0 because the selection was emptied on the
                            // worker thread.
                            tipsText.setText(getResources().getString(R.string.choosePic, 0));
                            resetAddStatus();
                        }
                    });
                } else if (operType.equals("toUpload")) {
                    // toUpload runs on this worker thread and switches to the UI thread itself for
                    // the reset.
                    toUpload(mImageItems);
                } else if (operType.equals("allToUpload")) {//全部保存
                    // This tag uses selImageList, the displayed list, while save validated the
                    // adapter's list.
                    toUpload(selImageList);
                } else if (operType.equals("backPage")) {//上传返回任务页面
                    // Clearing the flag makes the next uploadfiles call return, and disconnect
                    // closes the current connection, so the chain ends before finish.
                    isUploadStatus = false;
                    FileUploader.disconnect();//关闭http连接
                    finish();
                } else if (operType.equals("editPage")) {//跳转到编辑
                    // The flag must be cleared before showEditTask runs, or it would show the
                    // confirm dialog again.
                    isUploadStatus = false;
                    FileUploader.disconnect();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEditTask(null);
                        }
                    });
                } else if (operType.equals("operatePage")) {//跳转到项目更多操作
                    isUploadStatus = false;
                    FileUploader.disconnect();
                    // With the flag already cleared, moreOperate_task goes straight to
                    // OperateActivity.
                    moreOperate_task(null);
                }
                Message message = Message.obtain();
                message.what = 1;
                CommonDialog.refreshLoadDialogHandler.sendMessage(message);
            }
        }.start();
    }

    //编辑类型为必填提示，进行保存校验
    public boolean checkCanSave(ArrayList<ImageItem> items) {
        // Only projects whose edit-image type is 1 are checked; otherwise every list passes. Each
        // item needs a metadata.json whose metadata content is an object with a type_list key. The
        // first item that fails this makes the whole check return false.
        if (global.currentProjectInfo.getProConfig().getEidtImageType() == 1) {
            for (int i = 0; i < items.size(); i++) {
                // Example: path /img/ab12/ab12.jpg with name ab12.jpg gives /img/ab12/ plus
                // /metadata.json, i.e. /img/ab12//metadata.json. replace removes every occurrence
                // of the name in the path.
                String metadataPath = items.get(i).getPath().replace(items.get(i).getName(), "") + "/metadata.json";
                if (fileUtil.fileIsExist(metadataPath)) {
                    String metadataStr = fileUtil.readFileStr(metadataPath);
                    try {
                        ImageMetadata metadataInfo = JsonUtil.readJsonObj(ImageMetadata.class, metadataStr);
                        if (metadataInfo != null && metadataInfo.getMetadata() != null) {
                            // Content that is an ArrayList is rejected. Anything else is cast to
                            // Gson's LinkedTreeMap, and a failed cast lands in the catch, which
                            // also rejects.
                            if (metadataInfo.getMetadata().getContent().getClass() == ArrayList.class) {
                                return false;
                            }
                            if (!((LinkedTreeMap) metadataInfo.getMetadata().getContent()).containsKey("type_list"))
                                return false;
                        } else {
                            // Metadata that cannot be read into an object, or that has no metadata
                            // section, rejects the save.
                            return false;
                        }
                    } catch (Exception ex) {
                        return false;
                    }
                } else {
                    // A missing metadata.json rejects the save.
                    return false;
                }
            }
        }
        return true;
    }

    //待上传
    private void toUpload(final ArrayList<ImageItem> images) {
        // Only items whose folder and original file exist move to status "1"; the rest keep their
        // status, and no message is shown. The UI then returns to add mode and reloads the edit
        // tab, where the moved items no longer appear because they are not status "0".
        ImgStatusSQLiteHelper dbHelper = ImgStatusSQLiteHelper.getInstance(getApplication());
        for (int j = 0; j < images.size(); j++) {
            if (constructImageData(images.get(j))) {
                dbHelper.updateStatusByImgMd5("1", images.get(j).getMd5(), "待上传");
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetAddStatus();
                loadListView("edit");
            }
        });
    }

    /**
     * 构造图片信息
     */
    private boolean constructImageData(ImageItem imageItem) {
        // Returns true when IMGDIR/<md5> and the original file exist. It writes a default
        // metadata.json only if none is there, so existing metadata is kept.
        File imageFile = new File(file.IMGDIR + File.separator + imageItem.getMd5());
        File originalFile = new File(imageItem.getPath());
        File thumbnailFile = new File(imageItem.getThumbPath());
        File metadataFile = new File(file.IMGDIR + File.separator + imageItem.getMd5() + "/" + "metadata.json");
        if (imageFile.exists() && originalFile.exists()) {
            thumbnailFile.exists();
            if (!metadataFile.exists()) {
                String[] contents = new String[0];
                // The default metadata carries the current project id, task id and project number,
                // with an empty content array.
                fileUtil.writeStrToLocalFile(JsonUtil.Serialize(fileUtil.bulidMetaDataInfo(global.currentProjectInfo.getProId(),
                        global.currentTaskInfo.getTaskId(), global.currentProjectInfo.getProNo(), contents)),
                        file.IMGDIR + File.separator + imageItem.getMd5() + "/" + "metadata.json");
            }
            return true;
        } else {
            return false;
        }
    }

    //屏蔽返回键
    @Override
    public void onBackPressed() {
    }

}
