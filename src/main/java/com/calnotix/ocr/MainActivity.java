/*
 * Shows the signed-in user's project list and checks a tapped project's authorization before
 * opening it. onResume sends a user who is not signed in to LoginActivity; otherwise it reloads
 * the list on a worker thread unless isOtherPage is set, and the worker hands the result to the
 * ListView on the UI thread. A tap comes back through clickPosition, stores the project in
 * global.currentProjectInfo, and a second worker asks the server whether that project is
 * authorized. Every screen started here for a result uses request code 22, and any such result
 * rebuilds the activity with recreate.
 */
package com.calnotix.ocr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.ocr.adapter.ProjectsAdapter;
import com.calnotix.ocr.bean.ProjectBean;
import com.calnotix.ocr.common.errorlog;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.urls;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.project.AddProjectActivity;
import com.calnotix.ocr.project.ProjectActivity;
import com.calnotix.ocr.setting.OperateActivity;
import com.calnotix.ocr.user.AuthorizeWebView;
import com.calnotix.ocr.user.LoginActivity;
import com.calnotix.ocr.utils.CommonDialog;
import com.calnotix.ocr.utils.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ProjectsAdapter.ClickCallback {
    /**
     * Set to true just before another screen is started for a result, so the onResume on return
     * skips the reload. recreate then builds a new instance where this field starts false again,
     * and that instance loads the list.
     */
    private boolean isOtherPage = false;
    private ProjectsAdapter projectsAdapter;
    /**
     * Replaced as a whole by each successful load rather than changed in place; authorize reads it
     * by the row index the adapter reports.
     */
    private ArrayList<ProjectBean> projectItemList;
    private ListView projectlistView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init(){
        utils.setLanguage(this);
        setContentView(R.layout.activity_main);
        projectlistView = findViewById(R.id.projectList);
        TextView backBtn = findViewById(R.id.backBtn_main);
        TextView backSpace = findViewById(R.id.back_space);
        ImageView refreshBtn = findViewById(R.id.refreshBtn);
        // The main list has nothing to go back to, so the back button is hidden and a spacer takes
        // its place.
        backBtn.setVisibility(View.GONE);
        backSpace.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual refresh runs the same background load as onResume.
                getProjectInfoRequest();
            }
        });
        errorlog.writelog("MainActivity-----init()");
        // Same call as in myApplication.onCreate, repeated with global.serverVersion as it stands
        // when the activity is built.
        urls.initUrls(global.serverVersion);
        utils.getAppVersionCode(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both checks read global.isSignin, so a user who is not signed in goes to LoginActivity
        // and no load starts. On coming back, onResume runs again and loads the list if the flag
        // is then true.
        if (!global.isSignin) {
            linkLogin();
        }
        if (global.isSignin && !isOtherPage) {
            getProjectInfoRequest();
        }
    }

    private void getProjectInfoRequest() {
        // Each call starts its own thread, so several taps on refresh can run loads side by side;
        // whichever finishes last sets the shown list.
        new Thread() {
            @Override
            public void run() {
                getProjectInfo();
            }
        }.start();
    }

    private void linkLogin() {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Runs off the UI thread. A null result leaves the current list and adapter as they are. The
     * list and adapter are set inside runOnUiThread, because views may only be touched on the main
     * thread.
     */
    private void getProjectInfo() {
        try {
            errorlog.writelog("MainActivity-----getProjectInfo()");
            // The list and its adapter are handed over together on the UI thread, so a tap always
            // reads the list that is shown, whatever a running refresh does.
            final ArrayList<ProjectBean> projects = utils.getProjectInfo("100", "10", MainActivity.this);
            if (projects != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        projectItemList = projects;
                        projectsAdapter = new ProjectsAdapter(MainActivity.this, projectItemList);
                        projectsAdapter.setClickCallback(MainActivity.this);
                        projectlistView.setAdapter(projectsAdapter);
                        // On success the loading-dialog handler gets what 1 with no text. Failures
                        // here send 3 with dialog_tip6, and authorize also sends 2 with
                        // dialog_tip16. CommonDialog decides what each code does.
                        Message message = Message.obtain();
                        message.what = 1;
                        CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                    }
                });
            }
        } catch (Exception err) {
            Log.d("获取失败---", "" + err);
            errorlog.writelog("MainActivity-----getProjectInfo()-----" + err.toString());
            Message message = Message.obtain();
            message.what = 3;
            message.obj = getResources().getString(R.string.dialog_tip6);
            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
        }
    }

    /**
     * Empty and without a super call, so Back on this screen does nothing and the activity is not
     * finished.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void clickPosition(final int position, final View view) {
        // The view argument is not used; only the row index matters.
        authorize(position);
    }

    private void authorize(final int position) {
        // The Intents started below carry no extras, so the chosen project reaches the next
        // screens only through global.currentProjectInfo.
        global.currentProjectInfo = projectItemList.get(position);
        // An empty project number only shows a toast; the method goes on and still sends the
        // authorization request.
        if (global.currentProjectInfo.getProNo().equals("")) {
            utils.toast(this, R.string.toast_tip19, "short");
        }
        errorlog.writelog("MainActivity-----authorize()");
        // The dialog opened here is closed by hideLoadDialog on the paths that open the project,
        // and by a handler message on the others.
        CommonDialog.showLoadDialog(this, R.string.dialog_tip22);
        new Thread() {
            @Override
            public void run() {
                try {
                    String authRes = Request.isAuthorize(global.uid, global.currentProjectInfo.getProNo());
                    // A null reply is reported with toast_tip20, apart from exceptions, which get
                    // dialog_tip6.
                    if (authRes == null) {
                        errorlog.writelog("MainActivity-----authorize()-----error");
                        Message message = Message.obtain();
                        message.what = 3;
                        message.obj = getResources().getString(R.string.toast_tip20);
                        CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                        return;
                    }
                    JSONObject authJson = new JSONObject(authRes);
                    int code = authJson.getInt("code");
                    Log.d("xxx", "code: " + code);
                    // Code 200 with data.auth_book_status 1, or any other code with errCode
                    // "A2041", opens ProjectActivity. Code 200 with another status, or any other
                    // errCode, opens AuthorizeWebView. Example:
                    // {"code":200,"data":{"auth_book_status":0}} goes to the web view. A reply
                    // missing code, data or errCode throws JSONException and ends in the catch
                    // block.
                    if (code == 200) {
                        int authBookStatus = authJson.getJSONObject("data").getInt("auth_book_status");
                        if (authBookStatus == 1) {
                            Log.d("xxx", "code:OK");
                            errorlog.writelog("MainActivity-----authorize()----isAuthorize");
                            CommonDialog.hideLoadDialog();
                            isOtherPage = true;
                            Intent intent = new Intent(MainActivity.this, ProjectActivity.class);
                            // Request code 22 makes onActivityResult recreate this activity on
                            // return.
                            startActivityForResult(intent, 22);
                        } else {
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = MainActivity.this.getResources().getString(R.string.dialog_tip16);
                            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                            // Started without a result code and without setting isOtherPage, so
                            // returning does not recreate; onResume reloads the list when the flag
                            // is false.
                            Intent intent = new Intent(MainActivity.this, AuthorizeWebView.class);
                            startActivity(intent);
                        }
                    } else {
                        if (authJson.getString("errCode").equals("A2041")) {
                            CommonDialog.hideLoadDialog();
                            isOtherPage = true;
                            Intent intent = new Intent(MainActivity.this, ProjectActivity.class);
                            startActivityForResult(intent, 22);
                        } else {
                            errorlog.writelog("MainActivity-----authorize()----notAuthorize");
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = MainActivity.this.getResources().getString(R.string.dialog_tip16);
                            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                            Intent intent = new Intent(MainActivity.this, AuthorizeWebView.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception er) {
                    errorlog.writelog("MainActivity-----authorize()-----fail");
                    Log.d("ToSign", "Exception---" + er);
                    Message message = Message.obtain();
                    message.what = 3;
                    message.obj = getResources().getString(R.string.dialog_tip6);
                    CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                }
            }
        }.start();
    }

    public void addProject(View view) {
        // Same pattern as opening a project: suppress the onResume reload, then rely on request
        // code 22 to recreate.
        isOtherPage = true;
        Intent intent = new Intent(MainActivity.this, AddProjectActivity.class);
        startActivityForResult(intent, 22);
    }

    public void moreOperate_main(View view) {
        isOtherPage = true;
        Intent operateIntent = new Intent(MainActivity.this, OperateActivity.class);
        startActivityForResult(operateIntent, 22);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 22 is the only request code this activity uses. The result code is not checked, so even
        // a cancel triggers recreate, which reruns init and onResume with isOtherPage false.
        if (requestCode == 22) {
            recreate();
        }
    }
}
