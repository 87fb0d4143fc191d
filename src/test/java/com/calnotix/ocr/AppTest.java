package com.calnotix.ocr;

import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.global;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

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
        if (server == null) server = StubServer.start(0, "stubs/server/seed.json");
        writeSettings();
    }

    @After
    public void signOut() throws IOException {
        global.isSignin = false;
        global.uid = "";
        global.language = "cn";
        writeSettings();
    }

    private static void writeSettings() throws IOException {
        file.initDirs();
        try (FileWriter out = new FileWriter(new File(file.CONFIGDIR, "setting.txt"))) {
            out.write("server\thttp://127.0.0.1:" + server.port() + "\n");
        }
    }
}
