/*
 * Shows a market of projects to pick from, reusing the main layout with the add-project area, back
 * spacer and refresh button hidden and the back button shown. On creation a background thread
 * fetches the list through utils.getProjectInfo, wraps it in a ProjectsAdapter and posts back to
 * the UI thread to attach it and send message 1 to CommonDialog.refreshLoadDialogHandler. If the
 * fetch throws, message 3 carries a tip string instead. Tapping a row stores that project in
 * global.currentProjectInfo before opening ProjectIntroActivity, which reads it from there.
 */
package com.calnotix.ocr.project;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotix.ocr.R;
import com.calnotix.ocr.adapter.ProjectsAdapter;
import com.calnotix.ocr.base.BaseActivity_Event;
import com.calnotix.ocr.bean.ProjectBean;
import com.calnotix.ocr.common.errorlog;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.setting.OperateActivity;
import com.calnotix.ocr.utils.CommonDialog;

import java.util.ArrayList;

public class AddProjectActivity  extends BaseActivity_Event implements ProjectsAdapter.ClickCallback{
    private ListView projectlistView;
    private ArrayList<ProjectBean> projectItemList;
    private ProjectsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        errorlog.writelog("AddProjectActivity-----onCreate()");
    }

    private void init() {
        setContentView(R.layout.activity_main);
        projectlistView = findViewById(R.id.projectList);
        TextView mainTitle = findViewById(R.id.mainTitle);
        TextView backBtn = findViewById(R.id.backBtn_main);
        TextView backSpace = findViewById(R.id.back_space);
        ImageView refreshBtn = findViewById(R.id.refreshBtn);
        TextView myProjectTitle = findViewById(R.id.myProjectTitle);
        LinearLayout addProjectHolder = findViewById(R.id.addProjectHolder);
        backBtn.setVisibility(View.VISIBLE);
        addProjectHolder.setVisibility(View.GONE);
        backSpace.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        myProjectTitle.setText(getResources().getString(R.string.projectMarket));
        mainTitle.setText(getResources().getString(R.string.chooseAndAddProject));
        // Only the fetch runs on this thread; attaching the adapter is posted with runOnUiThread
        // because views may be touched only on the UI thread.
        new Thread() {
            public void run() {
                getProjectInfo();
            }
        }.start();
    }

    private void getProjectInfo() {
        try {
            // The empty list is replaced by the fetch result, so if utils.getProjectInfo returns
            // null, no adapter is attached and no dialog message is sent from this method.
            projectItemList = new ArrayList<>();
            projectItemList.clear();
            projectItemList = utils.getProjectInfo("10", "100", this);
            if (projectItemList != null) {
                adapter = new ProjectsAdapter(AddProjectActivity.this, projectItemList);
                // The adapter reports row taps to clickPosition through this activity as its
                // ClickCallback.
                adapter.setClickCallback(this);
                runOnUiThread(new Runnable() {
                    public void run() {
                        projectlistView.setAdapter(adapter);
                        Message message = Message.obtain();
                        message.what = 1;
                        CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                    }
                });
            }
        } catch (Exception e) {
            Log.d("获取失败---", e + "");
            errorlog.writelog("AddProjectActivity-----getProjectInfo()-----" + e.toString());
            Message message = Message.obtain();
            message.what = 3;
            message.obj = getResources().getString(R.string.dialog_tip6);
            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
        }
    }

    @Override
    public void clickPosition(int position, View view) {
        // The position indexes the same list the adapter was built on, so row and project line up;
        // rows exist only after the adapter is attached, so the list is set by then.
        global.currentProjectInfo = projectItemList.get(position);
        Intent intent = new Intent(this, ProjectIntroActivity.class);
        startActivity(intent);
    }
    /**
     * The public void (View) signature is the form Android needs for a click handler named in a
     * layout.
     */
    public void moreOperate_main(View view) {
        Intent intent = new Intent(this, OperateActivity.class);
        startActivity(intent);
    }
}
