/*
 * Builds and tracks the app's custom AlertDialogs: a reusable loading box, a retry box after a
 * failed load, a list picker, a confirm box for activities or fragments, and a full-screen tag
 * picker. Each kind is held in one static field that the next show call overwrites, so click
 * handlers dismiss whichever dialog of that kind is current. The loading box is driven through
 * refreshLoadDialogHandler, whose message codes change its text, close it at once or close it
 * after a second. Picker results go back by casting the given context to one of the listener
 * interfaces. The tag picker instead hands the adapter's callback to the listener set on the
 * instance.
 */
package com.calnotix.ocr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calnotix.ocr.R;
import com.calnotix.ocr.adapter.selectTagAdapter;
import com.calnotix.ocr.image.ImageFolder;
import com.calnotix.ocr.task.EditTaskActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only showSelectTagDialog, clickPosition and the listener setter need an instance; everything
 * else is static.
 */
public class CommonDialog implements selectTagAdapter.SelectClickCallback{
    /**
     * Shared by showLoadDialog, hideLoadDialog and the handler; it stays set after dismissal,
     * which handler code 4 relies on.
     */
    public static AlertDialog loadingDialog; //加载的dialog
    private static AlertDialog failDialog; //加载失败的dialog
    private static AlertDialog itemDialog; //列表对话框
    private static AlertDialog chooseDialog;//提示对话框
    private static AlertDialog selectTagDialog;//打标列表对话框
    /**
     * Points at the text view inside the current loading dialog and is set only when that dialog's
     * window exists.
     */
    public static TextView loadingDialogMessage; //加载框的大提示
    /**
     * Must be set before a selection reaches clickPosition, which calls it without a null check.
     */
    private selectTagDialogListener mSelectTagDialogListener;
    //标签类型（打标弹窗与编辑页的标签文字共用）
    public static final ArrayList<String> ticketTypeList = new ArrayList<>(Arrays.asList("出租车发票","定额发票","车辆通行费","增值税专用发票","增值税普通发票","增值税电子普通发票","增值税电子普通发票（通行费）","增值税普通发票（卷票）","通用机打发票","停车费发票","旅客运输普票","公路客运发票","飞机行程单","火车票","船运发票","机动车购车发票","二手车销售统一发票"));
    /**
     * The order of each tag list is the order its tags appear under their heading in the tag
     * picker.
     */
    public static final ArrayList<String> sceneTypeList = new ArrayList<>(Arrays.asList("手机原件拍照", "复印件拍照"));
    public static final ArrayList<String> illuminationTypeList = new ArrayList<>(Arrays.asList("正常光照","略暗光照"));
    public static final ArrayList<String> angleTypeList = new ArrayList<>(Arrays.asList("水平放置","小倾角"));

    public void setSelectTagDialogListener(selectTagDialogListener mSelectTagDialogListener) {
        this.mSelectTagDialogListener = mSelectTagDialogListener;
    }

    //选择标签回调
    public interface selectTagDialogListener {
        /**
         * Receives the adapter's selection map as it was passed to clickPosition.
         */
        public void toGetMapComplete(LinkedHashMap<String,Object> map);
    }

    //加载dialog
    public static void showLoadDialog(Context context, int messageId) {
        // a close still pending from the last result must not close this dialog
        refreshLoadDialogHandler.removeMessages(5);
        // If a loading dialog is already showing it is kept and messageId is ignored; its text
        // then changes only through the handler.
        if (loadingDialog == null || (loadingDialog != null && loadingDialog.isShowing() == false)) {
            loadingDialog = new AlertDialog.Builder(context).create();
            // show() comes before setContentView because the dialog installs its own content on
            // first show, which would replace a layout set earlier.
            loadingDialog.show();
            // Not cancelable, so only hideLoadDialog or a handler message closes it.
            loadingDialog.setCancelable(false);
            Window window = loadingDialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.loading);
                //设置长宽
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Sized from the screen: 1080×2340 pixels gives 771×468.
                window.setLayout((int) (metrics.widthPixels / 1.4), metrics.heightPixels / 5);
                loadingDialogMessage = window.findViewById(R.id.loadText);
                loadingDialogMessage.setText(context.getResources().getString(messageId));
            }
        }
    }

    //处理加载dialog的提示更新、显示与关闭
    public static Handler refreshLoadDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialogMessage.setText(R.string.dialog_tip5);
                        delayDismissDialog();
                    }
                    break;
                case 2://显示msg.obj
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialogMessage.setText(String.valueOf(msg.obj));
                    break;
                case 3://显示msg.obj后延时关闭
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialogMessage.setText(String.valueOf(msg.obj));
                        delayDismissDialog();
                    }
                    break;
                case 4://开启loading
                    // Code 4 needs a dialog created earlier and does nothing before the first
                    // showLoadDialog; msg.obj must be a Context or the cast throws.
                    if(loadingDialog != null && !loadingDialog.isShowing()){
                        showLoadDialog((Context)msg.obj, R.string.dialog_tip4);
                    }
                    break;
                case 5:
                    hideLoadDialog();
                    break;
                case 6:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialogMessage.setText(R.string.dialog_tip5);
                        hideLoadDialog();
                    }
                    break;
            }

        }
    };

    //延时一秒关闭加载中dialog
    private static void delayDismissDialog(){
        Message msg = Message.obtain();
        msg.what = 5;
        // This sends what=5 after 1000 ms. Opening a new loading dialog within that second
        // drops it (showLoadDialog).
        refreshLoadDialogHandler.sendMessageDelayed(msg,1000);
    }

    public static void hideLoadDialog() {
        // Does nothing when no dialog exists or it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //加载失败
    public static void failDialog(final Activity activity) {
        // A new dialog is built on each call; the field holds the latest so the retry button
        // closes that one.
        failDialog = new AlertDialog.Builder(activity).create();
        failDialog.show();
        failDialog.setCancelable(true);
        Window window = failDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.loadfaildialog);
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Same width as the loading box, with height a sixth of the screen.
            window.setLayout((int) (metrics.widthPixels / 1.4), metrics.heightPixels / 6);
            TextView message = window.findViewById(R.id.loadfailText);
            message.setText(activity.getResources().getString(R.string.dialog_tip19));
            Button reloadButton = window.findViewById(R.id.loadfailBtn);
            reloadButton.setText(activity.getResources().getString(R.string.retry));
            reloadButton.setOnClickListener(new View.OnClickListener() {   //重试按钮
                @Override
                public void onClick(View v) {
                    failDialog.dismiss();
                    // Click handlers run on the UI thread, so runOnUiThread runs the version check
                    // at once rather than posting it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 尝试动态获取服务端版本
                            UpdateVersion.tryGetServerVersion(activity);
                        }
                    });
                }
            });
        }
    }

    /**
     * args must line up with items by index. A click on position i casts args.get(i) to
     * ImageFolder when type is "chooseAlbum" and to JSONObject otherwise.
     */
    public static void showItemDialog(final Context context, int titleId, String[] items, final ArrayList args, final String type) {
        itemDialog = new AlertDialog.Builder(context).create();
        itemDialog.setCancelable(true);
        itemDialog.show();
        Window window = itemDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.item_dialog);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels, screenHeight = metrics.heightPixels;
            window.setLayout((int) (screenWidth / 1.3), screenHeight / 2); //自定义弹窗宽高 宽为屏幕宽度的1/1.3 高为屏幕高度的1/2
            TextView title = window.findViewById(R.id.itemDialogTitle);
            // The title is a fifteenth of the screen height: 2340 pixels gives 156.
            title.setHeight(screenHeight / 15);
            ListView itemList = window.findViewById(R.id.itemList);
            title.setText(titleId);

            // items supplies the visible rows; args is not read until a click.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_center, R.id.itemWrap, items);
            itemList.setAdapter(adapter);
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // A null type throws here. Only JSONException is caught, so a context that
                        // does not implement the matching listener throws ClassCastException out
                        // of the click.
                        if (type.equals("chooseAlbum")) {
                            ((imageDialogListener) context).selectImageComplete((ImageFolder) args.get(position),type);
                        }else{
                            ((itemDialogListener) context).selectComplete((JSONObject) args.get(position), type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the callback returns or throws JSONException, so the list closes
                    // either way.
                    itemDialog.dismiss();
                }
            });
        }
    }
    /**
     * Implemented by the Context passed to showItemDialog for every type other than "chooseAlbum".
     */
    public interface itemDialogListener {
        public void selectComplete(JSONObject element, String type) throws JSONException;
    }
    /**
     * Implemented by the Context passed to showItemDialog when type is "chooseAlbum".
     */
    public interface imageDialogListener {
        public void selectImageComplete(ImageFolder element, String type) throws JSONException;
    }

    /**
     * Confirm forwards type to the context as a chooseDialogListener; isButton false hides cancel,
     * but back or a touch outside still closes this dialog since it is cancelable.
     */
    public static void showChooseDialog(final Context context, String message, boolean isButton, final String type) {
        chooseDialog = new AlertDialog.Builder(context).create();
        chooseDialog.show();
        chooseDialog.setCancelable(true);
        Window window = chooseDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.choosedialog);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            window.setLayout((int) (metrics.widthPixels / 1.2), metrics.heightPixels / 2);
            TextView messageText = window.findViewById(R.id.attentionText);
            messageText.setText(message);
            Button confirm = window.findViewById(R.id.submitBtn);
            Button cancel = window.findViewById(R.id.cancelBtn);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing first means the dialog is gone even if submit throws; any exception,
                    // including a context that is no listener, is only printed.
                    chooseDialog.dismiss();
                    try{
                        ((chooseDialogListener)context).submit(type);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            if (isButton) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseDialog.dismiss();
                    }
                });
            } else {
                cancel.setVisibility(View.GONE);
            }
        }
    }
    /**
     * The Context given to showChooseDialog implements this to act on confirm.
     */
    public interface chooseDialogListener{
        public void submit(String type) throws Exception;
    }

    /**
     * The fragment must be attached, since its context feeds the builder and the metrics.
     */
    public static void showChooseDialogforFragment(final Fragment mainFragment, String message, boolean isButton, final String type) {
        chooseDialog = new AlertDialog.Builder(mainFragment.getContext()).create();
        chooseDialog.show();
        // Not cancelable, so with isButton false only confirm closes it; confirm acts only for
        // type "checkErrorImage" and just closes for any other type.
        chooseDialog.setCancelable(false);
        Window window = chooseDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.choosedialog);
            DisplayMetrics metrics = mainFragment.getContext().getResources().getDisplayMetrics();
            window.setLayout((int) (metrics.widthPixels / 1.2), metrics.heightPixels / 2);
            TextView messageText = window.findViewById(R.id.attentionText);
            messageText.setText(message);
            Button confirm = window.findViewById(R.id.submitBtn);
            Button cancel = window.findViewById(R.id.cancelBtn);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDialog.dismiss();
                    if (type.equals("checkErrorImage")) {
                        Intent editTaskIntent = new Intent(mainFragment.getContext(), EditTaskActivity.class);
                        //跳转到编辑任务页面
                        editTaskIntent.putExtra("pageLabel", "checkStatus");
                        // Request code 11 comes back to this fragment's onActivityResult.
                        mainFragment.startActivityForResult(editTaskIntent, 11);
                    }
                }
            });
            if (isButton) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseDialog.dismiss();
                    }
                });
            } else {
                cancel.setVisibility(View.GONE);
            }
        }
    }

    //编辑页面打标弹窗列表
    public void showSelectTagDialog(final Context context, ArrayList<String> chooseList, String taskName) {
        selectTagDialog = new AlertDialog.Builder(context).create();
        selectTagDialog.setCancelable(true);
        selectTagDialog.show();
        Window window = selectTagDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.selectlistdialog);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Takes the full screen width and height.
            window.setLayout(metrics.widthPixels, metrics.heightPixels);

            //打标分类多选数据
            LinkedHashMap<String, LinkedHashMap<String, String>> selectTagTypeMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
            //保存每个标签所属的分类
            LinkedHashMap<String, String> selectCountTagTypeMap = new LinkedHashMap<String, String>();
            //标签类型
            ArrayList<String> BatchTypeList = new ArrayList<>();
            // The strings "2" to "30", 29 entries, listed under the mixed-count heading at the
            // end.
            for (int j = 2; j <= 30; j++) {
                BatchTypeList.add("" + j);
            }
            ArrayList<String> selectTagList = new ArrayList<>();
            // Each heading is added before its tags, so the list runs heading, its tags, next
            // heading.
            selectTagList.add(context.getString(R.string.ticketType));
            selectTagList.addAll(ticketTypeList);

            //添加选中个数
            LinkedHashMap<String, String> selectHMap = new LinkedHashMap<>();
            for (String tag : ticketTypeList) {
                selectCountTagTypeMap.put(tag, context.getString(R.string.ticketType));
                // Ticket tags count every occurrence: chooseList holding one tag twice gives "2",
                // and an absent tag gives "0".
                if(chooseList.contains(tag) ){
                    for(String chosen : chooseList){
                        if (chosen .equals(tag) ) {
                            if (!selectHMap.containsKey(tag)) {
                                selectHMap.put(tag, "1");
                            } else {
                                int count = selectHMap.get(tag) == null ? 0 : Integer.parseInt(selectHMap.get(tag));
                                selectHMap.put(tag, String.valueOf(count + 1));
                            }
                        }
                    }
                }else{
                    selectHMap.put(tag,"0");
                }
            }
            selectTagTypeMap.put(context.getString(R.string.ticketType), selectHMap);

            //图像场景: 手机原件拍照，复印件拍照
            selectTagList.add(context.getString(R.string.Scenes));
            selectTagList.addAll(sceneTypeList);

            // A fresh map for each category; the previous map stays stored under its heading.
            selectHMap = new LinkedHashMap<>();
            for (String tag : sceneTypeList) {
                selectCountTagTypeMap.put(tag, context.getString(R.string.Scenes));

                // Here, and for illumination, angle and counts below, a present tag gets "1"
                // however often chooseList repeats it, because the map is new and each list holds
                // distinct entries; absent tags get "0".
                if (chooseList.contains(tag)) {
                    if (!selectHMap.containsKey(tag)) {
                        selectHMap.put(tag, "1");
                    } else {
                        int count = selectHMap.get(tag) == null ? 0 : Integer.parseInt(selectHMap.get(tag));
                        selectHMap.put(tag, String.valueOf(count + 1));
                    }
                }else{
                    selectHMap.put(tag,"0");
                }
            }
            selectTagTypeMap.put(context.getString(R.string.Scenes), selectHMap);

            //图像光照 正常光照，略暗光照
            selectTagList.add(context.getString(R.string.illumination));
            selectTagList.addAll(illuminationTypeList);

            selectHMap = new LinkedHashMap<>();
            for (String tag : illuminationTypeList) {
                selectCountTagTypeMap.put(tag, context.getString(R.string.illumination));

                if (chooseList.contains(tag)) {
                    if (!selectHMap.containsKey(tag)) {
                        selectHMap.put(tag, "1");
                    } else {
                        int count = selectHMap.get(tag) == null ? 0 : Integer.parseInt(selectHMap.get(tag));
                        selectHMap.put(tag, String.valueOf(count + 1));
                    }
                }else{
                    selectHMap.put(tag,"0");
                }
            }
            selectTagTypeMap.put(context.getString(R.string.illumination), selectHMap);

            //图像角度 水平放置，小倾角
            selectTagList.add(context.getString(R.string.angle));
            selectTagList.addAll(angleTypeList);

            selectHMap = new LinkedHashMap<>();
            for (String tag : angleTypeList) {
                selectCountTagTypeMap.put(tag, context.getString(R.string.angle));

                if (chooseList.contains(tag)) {
                    if (!selectHMap.containsKey(tag)) {
                        selectHMap.put(tag, "1");
                    } else {
                        int count = selectHMap.get(tag) == null ? 0 : Integer.parseInt(selectHMap.get(tag));
                        selectHMap.put(tag, String.valueOf(count + 1));
                    }
                }else{
                    selectHMap.put(tag,"0");
                }
            }
            selectTagTypeMap.put(context.getString(R.string.angle), selectHMap);

            //混贴张数 2到30
            selectHMap = new LinkedHashMap<>();
            for (int j = 2; j <= 30; j++) {
                // Number keys are strings, matching how chooseList holds them.
                selectCountTagTypeMap.put("" + j, context.getString(R.string.mixedStickersNum));
                if (chooseList.contains("" + j)) {
                    if (!selectHMap.containsKey("" + j)) {
                        selectHMap.put("" + j, "1");
                    } else {
                        int count = selectHMap.get("" + j) == null ? 0 : Integer.parseInt(selectHMap.get("" + j));
                        selectHMap.put("" + j, String.valueOf(count + 1));
                    }
                }else{
                    selectHMap.put("" + j,"0");
                }
            }
            selectTagTypeMap.put(context.getString(R.string.mixedStickersNum), selectHMap);
            selectTagList.add(context.getString(R.string.mixedStickersNum));
            selectTagList.addAll(BatchTypeList);
            // The confirm label is the last row of the list.
            selectTagList.add(context.getString(R.string.confirm));
            selectTagAdapter selectTagadapter = new selectTagAdapter(context, selectTagList, selectTagTypeMap, selectCountTagTypeMap, taskName);
            // The adapter calls clickPosition on this instance with the selection.
            selectTagadapter.setClickCallback(this);
            ListView selectTaglist = window.findViewById(R.id.selecttaglist);
            selectTaglist.setAdapter(selectTagadapter);
            //关闭按钮
            Button selectTagClosebtn = window.findViewById(R.id.selecttaglistclosebtn);
            selectTagClosebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTagDialog.dismiss();
                }
            });
        }
    }

    //打标页面的选择钩钩回调
    @Override
    public void clickPosition(LinkedHashMap<String, Object> selectedMap) {
        // Throws NullPointerException if no listener was set; the dialog closes after the listener
        // returns.
        mSelectTagDialogListener.toGetMapComplete(selectedMap);
        selectTagDialog.dismiss();
    }
}
