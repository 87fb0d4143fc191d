package com.calnotix.ocr;

import com.calnotix.ocr.common.file;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileWriter;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, which the app reaches through the
 * `server` line of its setting.txt.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null) server.stop();
        server = StubServer.start(0, "stubs/server/seed.json");
        file.initDirs();
        try (FileWriter out = new FileWriter(new File(file.CONFIGDIR, "setting.txt"))) {
            out.write("server\thttp://127.0.0.1:" + server.port() + "\n");
        }
    }
}
