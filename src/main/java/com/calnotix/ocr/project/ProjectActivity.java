/*
 * Hosts one project's screen with two tabs, a task list and a check list, each swapped into
 * project_layout. The chosen tab lives in the shared string global.currentFragment ("Task" or
 * "QA"). switchFragment sets it on tab taps, and both back paths reset it to "Task". onResume
 * re-installs the task fragment and tab colours only while the operate page has not been opened.
 * Once moreOperate_project sets isOperatePage, later resumes leave the current fragment and
 * colours as they are. The title comes from global.currentProjectInfo, which must be set before
 * this activity starts.
 */
package com.calnotix.ocr.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calnotix.ocr.R;
import com.calnotix.ocr.base.BaseActivity_Event;
import com.calnotix.ocr.check.CheckListFragment;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.setting.OperateActivity;
import com.calnotix.ocr.task.TaskListFragment;

public class ProjectActivity extends BaseActivity_Event{
    /**
     * This instance is what onResume installs, while a task-tab tap in switchFragment creates a
     * fresh TaskListFragment. The check-list fragment is one instance reused for every tap.
     */
    private TaskListFragment taskListFragment = new TaskListFragment();
    private CheckListFragment checkListFragment = new CheckListFragment();
    private FragmentTransaction transaction;
    private boolean isOperatePage=false;
    private TextView taskListTitle,checkStatusTitle,projectTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    private void init() {
        setContentView(R.layout.activity_project);
        taskListTitle=findViewById(R.id.taskListTitle);
        checkStatusTitle=findViewById(R.id.checkStatusTitle);
        projectTitle=findViewById(R.id.projectTitleText);
        // A null global.currentProjectInfo here throws at startup.
        projectTitle.setText(global.currentProjectInfo.getProName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // global.currentFragment must be non-null, as equals is called on it. For "QA" only the
        // colours change and no transaction runs, so whatever fragment is already in place stays.
        if (global.currentFragment.equals("Task") && !isOperatePage) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.project_layout, taskListFragment);
            transaction.commit();
            taskListTitle.setTextColor(getResources().getColor(R.color.mainColor));
            checkStatusTitle.setTextColor(getResources().getColor(R.color.black));
        } else if (global.currentFragment.equals("QA") && !isOperatePage) {
            taskListTitle.setTextColor(getResources().getColor(R.color.black));
            checkStatusTitle.setTextColor(getResources().getColor(R.color.mainColor));
        }
    }
    public void back_project(View view){
        // Resetting to "Task" makes the next visit open on the task tab; onBackPressed does the
        // same for the system back key.
        global.currentFragment="Task";
        finish();
    }
    @Override
    public void onBackPressed() {
        global.currentFragment="Task";
        super.onBackPressed();
    }

    public void switchFragment(View view){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A view id other than the two tabs leaves the transaction empty, so the commit below
        // changes nothing.
        switch (view.getId()){
            case R.id.taskListTitle:
                global.currentFragment="Task";
                taskListTitle.setTextColor(getResources().getColor(R.color.mainColor));
                checkStatusTitle.setTextColor(getResources().getColor(R.color.black));
                transaction.replace(R.id.project_layout,new TaskListFragment());
                break;
            case R.id.checkStatusTitle:
                global.currentFragment="QA";
                taskListTitle.setTextColor(getResources().getColor(R.color.black));
                checkStatusTitle.setTextColor(getResources().getColor(R.color.mainColor));
                transaction.replace(R.id.project_layout,checkListFragment);
                break;
        }
        transaction.commit();


    }
    public void moreOperate_project(View view) {
        // Set before leaving, so the onResume that follows the return from OperateActivity skips
        // re-installing the task fragment.
        isOperatePage = true;
        Intent intent = new Intent(this, OperateActivity.class);
        startActivity(intent);
    }


}
