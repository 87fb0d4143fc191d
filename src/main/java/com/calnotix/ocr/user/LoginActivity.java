/*
 * Login screen that runs each server call on a new thread and reports results through toasts
 * posted back to the UI thread. Login takes two steps: the user name must exist, then the login
 * call must return code 200. Only then are the user fields in global filled and the reply data
 * written to file.UserInfoPath before the activity closes. The forgot-password panel requests a
 * verification code and changes the password, and both replies are read through showAnswer.
 */
package com.calnotix.ocr.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calnotix.ocr.R;
import com.calnotix.ocr.base.BaseActivity_Event;
import com.calnotix.ocr.common.errorlog;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.utils.Permission;
import com.calnotix.ocr.utils.Request;
import com.calnotix.ocr.utils.UpdateVersion;

import org.json.JSONObject;

/**
 * 登录页：申请权限并检查版本，版本与服务器一致（mHandler 收到消息）后才能登录；
 * 登录成功后关闭本页回到 MainActivity。忘记密码时用验证码重设密码。
 */
public class LoginActivity extends BaseActivity_Event {
    /**
     * Static so code outside the activity can post to it; onCreate replaces this placeholder with
     * a handler that enables login.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    private EditText userNameText, passwordText, accountText, codeText, newPasswordText, newPasswordConfirmText;
    private Button loginBtn;
    private LinearLayout forgetWrap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userNameText = findViewById(R.id.userName);
        passwordText = findViewById(R.id.password);
        loginBtn = findViewById(R.id.loginBtn);
        forgetWrap = findViewById(R.id.forgetWrap);
        accountText = findViewById(R.id.account);
        codeText = findViewById(R.id.code);
        newPasswordText = findViewById(R.id.newPassword);
        newPasswordConfirmText = findViewById(R.id.newPasswordConfirm);
        // UpdateVersion 在版本一致时发消息过来，之后才可以登录
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any message enables the button; msg.what is not checked.
                loginBtn.setEnabled(true);
            }
        };
        // The permission request and the server version check both start here, and onCreate does
        // not wait for either.
        Permission.getPermission(this, this);
        UpdateVersion.tryGetServerVersion(this);
    }

    public void login(View view) {
        // The user name is trimmed but the password is kept as typed, so spaces count as part of
        // it.
        final String userName = userNameText.getText().toString().trim();
        final String password = passwordText.getText().toString();
        // Empty fields are rejected before any thread starts.
        if (utils.stringIsNullOrEmpty(userName) || utils.stringIsNullOrEmpty(password)) {
            utils.toast(this, R.string.login_empty, "short");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject check = new JSONObject(Request.checkUserInfo(userName));
                    // exist must be exactly 1; a missing data object or field throws and ends in
                    // the generic error toast.
                    if (check.getJSONObject("data").getInt("exist") != 1) {
                        showMessage(getString(R.string.login_noUser));
                        return;
                    }
                    JSONObject loginJson = new JSONObject(Request.login(userName, password, global.phoneId));
                    // This reply uses "code" with 200 for success, not the "result" field that
                    // readProjects checks.
                    if (loginJson.getInt("code") != 200) {
                        showMessage(loginJson.optString("msg"));
                        return;
                    }
                    JSONObject data = loginJson.getJSONObject("data");
                    // global is only written after both checks pass, so a failed login leaves the
                    // previous session fields as they were.
                    global.uid = data.getString("uid");
                    global.userName = data.getString("username");
                    global.phoneNumber = data.optString("mobile");
                    global.signtoken = data.getString("token");
                    global.isSignin = true;
                    // The whole data object, token included, is saved to the user-info file.
                    file.writeFile(file.UserInfoPath, data);
                    errorlog.writelog("LoginActivity-----login()-----" + global.uid);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // finish is posted to the UI thread.
                            finish();
                        }
                    });
                } catch (Exception e) {
                    errorlog.writelog("LoginActivity-----login()-----" + e.toString());
                    showMessage(getString(R.string.dialog_tip6));
                }
            }
        }.start();
    }

    public void forgetPassword(View view) {
        // Each tap switches the reset panel between shown and hidden.
        forgetWrap.setVisibility(forgetWrap.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * 手机号发短信验证码，邮箱地址发邮件验证码
     */
    public void getCode(View view) {
        // There is no empty check here; the server reply decides.
        final String account = accountText.getText().toString().trim();
        new Thread() {
            @Override
            public void run() {
                // The choice rests only on whether the text contains @.
                showAnswer(Request.getVerfidateCode(account, account.contains("@") ? "email" : "sms"), R.string.codeSent);
            }
        }.start();
    }

    public void changePassword(View view) {
        final String account = accountText.getText().toString().trim();
        final String code = codeText.getText().toString().trim();
        // Passwords are sent untrimmed and both values go to the server; nothing here checks that
        // they match.
        final String newPassword = newPasswordText.getText().toString();
        final String newPasswordConfirm = newPasswordConfirmText.getText().toString();
        new Thread() {
            @Override
            public void run() {
                showAnswer(Request.changePassword(account, newPassword, newPasswordConfirm, code), R.string.passwordChanged);
            }
        }.start();
    }

    /**
     * 服务器回答 code 200 时显示 okId，否则显示服务器的 msg
     */
    private void showAnswer(String responseJson, int okId) {
        try {
            JSONObject answer = new JSONObject(responseJson);
            // getInt throws when code is missing, so that case shows the generic error.
            showMessage(answer.getInt("code") == 200 ? getString(okId) : answer.optString("msg"));
        } catch (Exception e) {
            errorlog.writelog("LoginActivity-----showAnswer()-----" + e.toString());
            showMessage(getString(R.string.dialog_tip6));
        }
    }

    /**
     * Posting through runOnUiThread lets the worker threads above call this directly.
     */
    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
