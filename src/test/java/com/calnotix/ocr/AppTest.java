package com.calnotix.ocr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calnotix.ocr.bean.CheckBean;
import com.calnotix.ocr.bean.ProjectBean;
import com.calnotix.ocr.bean.TaskBean;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.urls;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.project.ProjectActivity;
import com.calnotix.ocr.utils.FileUploader;
import com.calnotix.ocr.utils.NetWork;
import com.calnotix.ocr.utils.Request;

import org.junit.After;
import org.junit.BeforeClass;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, which the app reaches through the
 * `server` line of its setting.txt. The app's statics outlive a test, so each test leaves them
 * signed out with a fresh setting.txt.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is static, so one server serves every test class in the JVM. Port 0 lets it
        // take a free port.
        if (server == null) server = StubServer.start(0, "stubs/server/seed.json");
        // setting.txt must name the server before any test starts the app, because the app reads
        // its server from there.
        writeSettings();
    }

    /** Signs in as the login page does, for tests of the pages behind it. */
    protected static void signIn(String user, String password) throws Exception {
        // A bare Activity only supplies a Context for the directories and the device id.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        file.initDirs();
        file.tryCreateExtDir(activity);
        file.tryGetDeviceId(activity);
        // Signs in with a real request, so the seed must hold this user. mobile is optional, and
        // optString gives "" when it is absent.
        JSONObject data = new JSONObject(Request.login(user, password, global.phoneId)).getJSONObject("data");
        global.uid = data.getString("uid");
        global.userName = data.getString("username");
        global.phoneNumber = data.optString("mobile");
        global.signtoken = data.getString("token");
        global.isSignin = true;
    }

    /** Signs in (once a test) and makes task taskId of project proId current, as TaskListFragment does. */
    protected static TaskBean useTask(String proId, String taskId) throws Exception {
        // Signs in only once per test, because signOut clears isSignin after each test.
        if (!global.isSignin) signIn("collector", "pass1234");
        // When no project matches proId, currentProjectInfo keeps whatever it held before.
        for (ProjectBean p : utils.getProjectInfo("100", "100", RuntimeEnvironment.getApplication()))
            if (p.getProId().equals(proId)) global.currentProjectInfo = p;
        for (TaskBean t : global.currentProjectInfo.getProTasks())
            if (t.getTaskId().equals(taskId)) global.currentTaskInfo = t;
        return global.currentTaskInfo;
    }

    /** Uploads a zip with the app's uploader and has the stand-in's reviewer give it passStatus. */
    protected static void uploadReviewed(File zip, Map<String, String> fields, String passStatus, String errorType, String errorMsg) throws Exception {
        // The upload's outcome is ignored. The review below finds the upload by fields' "md5", so
        // fields must carry it.
        FileUploader.upload(urls.getUploadUrl(), zip, fields, new FileUploader.FileUploadListener() {
            public void onProgress(long totalNumber, double percent) { }
            public void onFinish(int resCode, String content, Map<String, List<String>> head_field) { }
            public void onFail(int responsecode, String message) { }
        });
        NetWork.post(urls.getRootUrl() + "/review", new JSONObject().put("md5", fields.get("md5")).put("pass_status", passStatus)
                .put("error_type", errorType).put("error_msg", errorMsg));
    }

    /** The pictures that the check tab of project shows (CheckListFragment's list). */
    protected static List<CheckBean> checkList(ProjectActivity project) {
        // Reads a private field by name, so renaming selImageList breaks this.
        Object fragment = project.getSupportFragmentManager().findFragmentById(R.id.project_layout);
        return ReflectionHelpers.getField(fragment, "selImageList");
    }

    /** Points the app's data server at this loopback port. */
    protected static void useDataServerPort(int port) {
        // Changes only the data server's root URL. The main server from setting.txt stays as it
        // was.
        ReflectionHelpers.setStaticField(urls.class, "data_rootUrl", "http://127.0.0.1:" + port);
    }

    /** A loopback port that nothing listens on. */
    protected static int deadPort() throws IOException {
        // The socket is closed on return, so connections to this port are refused.
        try (ServerSocket gone = new ServerSocket(0)) {
            return gone.getLocalPort();
        }
    }

    /** Idles the main looper until done holds (worker threads are real), at most about 15 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 150 rounds of 100 ms come to about 15 s.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                // Idles once more so that work posted by the change that made done true also runs.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }

    @After
    public void signOut() throws IOException {
        // These statics survive into the next test, so they are reset here along with setting.txt.
        global.isSignin = false;
        global.uid = "";
        global.language = "cn";
        writeSettings();
    }

    private static void writeSettings() throws IOException {
        file.initDirs();
        try (FileWriter out = new FileWriter(new File(file.CONFIGDIR, "setting.txt"))) {
            // Each line holds a key and a value separated by a tab.
            out.write("server\thttp://127.0.0.1:" + server.port() + "\n");
        }
    }
}
