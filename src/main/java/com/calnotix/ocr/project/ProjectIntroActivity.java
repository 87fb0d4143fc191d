/*
 * Presents global.currentProjectInfo (name, description and its task list) and lets the user join
 * that project. addTask opens an InputDialog whose submitted text becomes recommendCode, then
 * joinPro shows a loading dialog and calls Request.joinPro on a worker thread. A result of "0"
 * leads to authorize, which asks Request.isAuthorize on another thread. Code 200 with
 * auth_book_status 1, or errCode A2041, sends message 1 and moves to MainActivity; other answers
 * open AuthorizeWebView for request code 11. onActivityResult then also moves to MainActivity.
 * Failures send message 3 with a text to CommonDialog.refreshLoadDialogHandler.
 */
package com.calnotix.ocr.project;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotix.ocr.MainActivity;
import com.calnotix.ocr.R;
import com.calnotix.ocr.adapter.TasksAdapter;
import com.calnotix.ocr.base.BaseActivity_Event;
import com.calnotix.ocr.bean.TaskBean;
import com.calnotix.ocr.common.errorlog;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.setting.OperateActivity;
import com.calnotix.ocr.user.AuthorizeWebView;
import com.calnotix.ocr.utils.CommonDialog;
import com.calnotix.ocr.utils.InputDialog;
import com.calnotix.ocr.utils.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProjectIntroActivity extends BaseActivity_Event{
    private ListView taskListView;
    private ArrayList<TaskBean> taskItemList;
    private TasksAdapter taskAdapter;
    /**
     * Holds the last text submitted in the input dialog; joinPro reads it, so submit sets it
     * before calling joinPro.
     */
    private String recommendCode="";
    private TextView introInfo;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        errorlog.writelog("ProjectIntroActivity-----onCreate()");
    }

    private void init() {
        setContentView(R.layout.activity_project_intro);
        TextView currentProjectTitle =findViewById(R.id.currentProjectTitle);
        taskListView =findViewById(R.id.taskListView);
        introInfo=findViewById(R.id.introInfo);

        currentProjectTitle.setText(getResources().getString(R.string.currentProject)+global.currentProjectInfo.getProName());
        introInfo.setText(global.currentProjectInfo.getProDesc());
        taskItemList = new ArrayList<>();
        // The empty list is replaced by the project's own task list, which the adapter then shows
        // directly.
        taskItemList = global.currentProjectInfo.getProTasks();
        taskAdapter = new TasksAdapter(ProjectIntroActivity.this, taskItemList,false, false);
        taskListView.setAdapter(taskAdapter);
    }
    public void addTask(View view) {
        // Cancel only dismisses. Submit reads contentTxt before dismissing, then starts the join.
        InputDialog dialog = new InputDialog(this, new InputDialog.OnCloseListener() {
            public void onClickCancel(InputDialog dialog, boolean confirm) {
                dialog.dismiss();
            }

            public void onClickSubmit(InputDialog dialog, boolean confirm) {
                // After trim, input of only spaces becomes "" and is still sent as the code.
                recommendCode = dialog.contentTxt.getText().toString().trim();
                dialog.dismiss();
                joinPro();
            }
        });
        dialog.show();
    }

    public void joinPro() {
        // The loading dialog is shown on the UI thread first; the worker then closes or updates it
        // through message 1 or 3.
        CommonDialog.showLoadDialog(this, R.string.dialog_tip4);
        new Thread() {
            public void run() {
                try {
                    // Project id and uid are parsed with Integer.parseInt, so a non-numeric value
                    // throws NumberFormatException, and a failed request gives a null response.
                    // The catch below shows the failure for these as for a bad answer.
                    String responseData = Request.joinPro(Integer.parseInt(global.currentProjectInfo.getProId()), Integer.parseInt(global.uid), recommendCode, global.currentProjectInfo.getProNo(), global.version, global.language);
                    // The reply must contain "msg" and "result"; a missing key throws
                    // JSONException, handled by the catch below.
                    JSONObject jsonObject = new JSONObject(responseData);
                    String msg = jsonObject.getString("msg");
                    Log.d("loginin---", "code: " + jsonObject.getString("result"));
                    // "result" is read as a trimmed string, so " 0" also counts as success.
                    if (jsonObject.getString("result").trim().equals("0")) {
                        // authorize runs on this worker thread. An exception in its first check,
                        // such as a null project number, lands in this method's catch.
                        authorize();
                    } else {
                        Message message = Message.obtain();
                        message.what = 3;
                        message.obj = msg;
                        CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                        errorlog.writelog("ProjectIntroActivity-----joinPro()-----fail");
                    }
                } catch (Exception e) {
                    errorlog.writelog("ProjectIntroActivity-----joinPro()-----error" + e.toString());
                    Message message = Message.obtain();
                    message.what = 3;
                    message.obj = getResources().getString(R.string.dialog_tip6);
                    CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }.start();
    }
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            throw new RuntimeException();
        }

    }
    /**
     * Checks whether the user has authorised the current project and routes to MainActivity or to
     * AuthorizeWebView.
     */
    private void authorize() {
        // An empty project number shows a toast and an error message, and no authorisation
        // request is sent.
        if (global.currentProjectInfo.getProNo().equals("")) {
            runOnUiThread(new Runnable() {

                public void run() {
                    utils.toast(ProjectIntroActivity.this, R.string.toast_tip19, "short");
                }
            });
            errorlog.writelog("ProjectIntroActivity-----authorize()-----项目编号为空");
            Message message = Message.obtain();
            message.what = 3;
            message.obj = getResources().getString(R.string.dialog_tip6);
            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
            return;
        }
        new Thread() {
            public void run() {
                try {
                    // Unlike joinPro, this request takes uid as a string without parsing it.
                    String responseData = Request.isAuthorize(global.uid, global.currentProjectInfo.getProNo());
                    if (responseData == null) {
                        errorlog.writelog("ProjectIntroActivity-----authorize()-----error");
                        // mHandler is never assigned in this class, so it is skipped and
                        // toast_tip20 is shown.
                        if (mHandler != null) {
                            Message handlerMessage = mHandler.obtainMessage();
                            mHandler.sendMessage(handlerMessage);
                        }
                        Message message = Message.obtain();
                        message.what = 3;
                        message.obj = getResources().getString(R.string.toast_tip20);
                        CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                    } else {
                        JSONObject jsonObject = new JSONObject(responseData);
                        // A reply without an integer "code" throws and reaches the catch, which
                        // sends dialog_tip6.
                        int code = jsonObject.getInt("code");
                        Log.d("xxx", "code: " + code);
                        if (code == 200) {
                            // Only auth_book_status equal to 1 counts as authorised; for example,
                            // 0 or 2 opens AuthorizeWebView.
                            if (jsonObject.getJSONObject("data").getInt("auth_book_status") == 1) {
                                Log.d("xxx", "code:OK");
                                errorlog.writelog("ProjectIntroActivity-----authorize()-----isAuthorize");
                                Message message = Message.obtain();
                                message.what = 1;
                                CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                                // finish only marks the activity for closing, so the startActivity
                                // after it still runs.
                                finish();
                                Intent intent = new Intent(ProjectIntroActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                errorlog.writelog("ProjectIntroActivity-----authorize()-----not authorize");
                                Intent intent = new Intent(ProjectIntroActivity.this, AuthorizeWebView.class);
                                // Request code 11 is matched in onActivityResult. No dialog
                                // message is sent on this path.
                                startActivityForResult(intent, 11);
                            }
                        } else if (jsonObject.getString("errCode").equals("A2041")){
                            Message message = Message.obtain();
                            message.what = 1;
                            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                            finish();
                            Intent intent = new Intent(ProjectIntroActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            errorlog.writelog("ProjectIntroActivity-----authorize()-----not authorize");
                            Intent intent = new Intent(ProjectIntroActivity.this, AuthorizeWebView.class);
                            startActivityForResult(intent, 11);
                        }
                    }
                } catch (Exception e) {
                    Log.d("ToSign", "Exception---" + e);
                    errorlog.writelog("ProjectIntroActivity-----authorize()-----error" + e.toString());
                    Message message = Message.obtain();
                    message.what = 3;
                    message.obj = getResources().getString(R.string.dialog_tip6);
                    CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                }
            }
        }.start();
    }

    public void back_projectIntro(View view){
        finish();
    }
    public void moreOperate_projectIntro(View view) {
        Intent intent = new Intent(this, OperateActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code for 11, including a cancel, leads to MainActivity and closes this
        // screen.
        if (requestCode == 11) {
            Intent intent = new Intent(ProjectIntroActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
