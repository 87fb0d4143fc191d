/*
 * Fragment that lists the tasks of the current project. Each resume starts a background thread
 * that loads the project's task info into shared global state. It then switches to the UI thread
 * to bind the list: init finds the ListView, and getTaskInfo builds an adapter from the project's
 * tasks. On success getTaskInfo sends the shared load-dialog handler what=1; on failure it sends
 * what=3 with an error text. Tapping a row stores the chosen task globally and opens the task
 * screen.
 */
package com.calnotix.ocr.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calnotix.ocr.R;
import com.calnotix.ocr.adapter.TasksAdapter;
import com.calnotix.ocr.bean.TaskBean;
import com.calnotix.ocr.common.errorlog;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.utils.CommonDialog;

import java.util.ArrayList;

public class TaskListFragment extends Fragment implements TasksAdapter.ClickCallback {
    private ListView taskListView;
    private ArrayList<TaskBean> taskItemList;
    private TasksAdapter taskAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init(){
        // The ListView is looked up through the host activity's view tree rather than the
        // fragment's own root, so this depends on the inflated layout being attached there.
        taskListView = (ListView)getActivity().findViewById(R.id.item_listView);
        getTaskInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The load runs off the main thread. Its result goes into global state, and
                // getTaskInfo reads it later on the UI thread.
                global.currentProjectInfo = utils.getProjectTaskInfo(getActivity(),getContext());

                // Stops when the fragment has detached during the load, so no UI work is posted,
                // or before the posted work runs (the tab switched meanwhile).
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) init();
                    }
                });
            }
        }.start();
    }



    private void getTaskInfo(){
        // Any exception here, such as a null currentProjectInfo after a failed load, falls into
        // the catch block. That reports what=3 with the error text instead of crashing.
        try {
            taskItemList = new ArrayList<>();
            taskItemList = global.currentProjectInfo.getProTasks();

            taskAdapter = new TasksAdapter(getContext(),taskItemList,true,true);
            // Registers this fragment so clickPosition receives row taps from the adapter.
            taskAdapter.setClickCallback(TaskListFragment.this);

            taskListView.setAdapter(taskAdapter);

            // what=1 is the same code AuthorizeWebView sends to the load dialog once a page has
            // finished loading.
            Message message = Message.obtain();
            message.what = 1;
            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
        }catch (Exception ex){
            Log.d("获取失败---",""+ex);
            errorlog.writelog("TaskListFragment-----getTaskInfo()-----" + ex.toString());
            Message message = Message.obtain();
            message.what =3;
            message.obj = getResources().getString(R.string.dialog_tip6);
            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
        }
    }

    @Override
    public void clickPosition(int position,View view) {
        // The position indexes taskItemList, the same list handed to the adapter, so rows and
        // entries line up.
        global.currentTaskInfo = taskItemList.get(position);

        startActivity(new Intent(getActivity(), TaskActivity.class));
    }
}
