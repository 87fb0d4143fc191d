package com.calnotix.ocr.user;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotix.ocr.AppTest;
import com.calnotix.ocr.MainActivity;
import com.calnotix.ocr.R;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.urls;
import com.calnotix.ocr.utils.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class LoginActivityTest extends AppTest {
    private LoginActivity login;

    private void open(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA);
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Signs in on the page once the version check lets it; the message shown, or null. */
    private String tryLogin(String user, String password) throws Exception {
        waitFor(() -> login.findViewById(R.id.loginBtn).isEnabled());
        type(R.id.userName, user);
        type(R.id.password, password);
        ShadowToast.reset();
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private void waitForToast(int id) throws Exception {
        waitFor(() -> login.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInReachesProjectList() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        open(shadowOf(main.get()).getNextStartedActivity());
        assertNull(tryLogin("collector", "pass1234"));
        assertTrue(login.isFinishing());
        assertEquals("10001", global.uid);
        assertTrue(new String(Files.readAllBytes(new File(file.UserInfoPath).toPath())).contains(global.signtoken));
        main.pause().resume();
        ListView list = main.get().findViewById(R.id.projectList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    @Test
    public void emptyPasswordIsRefused() throws Exception {
        open(null);
        assertEquals(login.getString(R.string.login_empty), tryLogin("collector", ""));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        open(null);
        assertEquals("wrong password", tryLogin("collector", "wrong"));
        assertFalse(global.isSignin);
    }

    @Test
    public void passwordResetThenSignInWithNewOne() throws Exception {
        open(null);
        type(R.id.account, "tester@example.com");
        login.findViewById(R.id.getCodeBtn).performClick();
        waitForToast(R.string.codeSent);
        type(R.id.code, server.lastCode("tester"));
        type(R.id.newPassword, "new5678");
        type(R.id.newPasswordConfirm, "new5678");
        login.findViewById(R.id.changePasswordBtn).performClick();
        waitForToast(R.string.passwordChanged);
        try {
            assertNull(tryLogin("tester", "new5678"));
            assertEquals("10002", global.uid);
        } finally {
            Request.getVerfidateCode("tester@example.com", "email");
            Request.changePassword("tester", "test5678", "test5678", server.lastCode("tester"));
        }
    }

    @Test
    public void newerVersionOpensUpdateDialogAndDownloads() throws Exception {
        File apk = new File("/sdcard/OCR/updataapk_1.0.1.apk");
        apk.delete();
        server.setVersion("1.0.1");
        try {
            open(null);
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_sure) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(login.getString(R.string.update_title), ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
            assertFalse(login.findViewById(R.id.loginBtn).isEnabled());
            dialog.findViewById(R.id.btn_update_sure).performClick();
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            assertEquals(Intent.ACTION_VIEW, shadowOf(login).peekNextStartedActivity().getAction());
            assertTrue(apk.length() > 0);
        } finally {
            server.setVersion("1.0.0");
            apk.delete();
        }
    }

    @Test
    public void unreachableUpdateServerShowsRetry() throws Exception {
        urls.updataCnUrl = urls.updataHkUrl = "http://127.0.0.1:1/";
        open(null);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.loadfailBtn) != null);
    }

    @Test
    public void updateServerAnsweringWithoutVersionShowsRetry() throws Exception {
        // an answer of the data server in place of the version file
        urls.updataCnUrl = urls.updataHkUrl = urls.getRootUrl() + "/file/getprojectinfos?";
        open(null);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.loadfailBtn) != null);
    }
}
