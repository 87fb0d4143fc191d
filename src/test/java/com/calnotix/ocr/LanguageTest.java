/*
 * Checks that choosing English on the settings page relabels that page at once and that the choice
 * survives a simulated restart. Labels are found by walking each activity's window view tree for a
 * TextView whose whole text equals the wanted string.
 */
package com.calnotix.ocr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnotix.ocr.common.global;
import com.calnotix.ocr.setting.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LanguageTest extends AppTest {
    /**
     * Depth-first search that needs an exact, full-text match, not a substring. For a view that is
     * not a ViewGroup the loop does not run, so only the view itself is checked.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void englishShowsAtOnceAndAfterRestart() throws Exception {
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        assertTrue(shows(setting.get(), "设置"));
        // Calls the page's selection handler directly with the payload {"lang":"en"}. The main
        // looper is then idled so that the relabelling work queued on it runs before the next
        // check.
        setting.get().selectComplete(new JSONObject().put("lang", "en"), "changeLanguage");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(setting.get(), "Settings"));
        // a restart: the process's statics start over and the application is created again
        global.language = "cn";
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(shows(Robolectric.buildActivity(MainActivity.class).setup().get(), "My projects"));
    }
}
