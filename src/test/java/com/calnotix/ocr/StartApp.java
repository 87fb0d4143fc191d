package com.calnotix.ocr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.ocr.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: runs the manifest's launcher activity against the stand-in server, follows it
 * to the screen it opens (with -Duser and -Dpassword it signs in there and goes back to the project
 * list), saves a picture of that screen to target/screen.png and prints its texts.
 * The normal test run skips it (surefire excludes).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        // the user allows what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity shown = main.get();
        // This is null when MainActivity stays on screen, for example when already signed in.
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            // Builds whatever activity MainActivity asked for, so the screen reached follows the
            // app.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
        }
        waitForAnswers();
        String user = System.getProperty("user"), password = System.getProperty("password");
        if (shown instanceof LoginActivity && user != null && password != null) { // -Duser=.. -Dpassword=.. signs in
            ((EditText) shown.findViewById(R.id.userName)).setText(user);
            ((EditText) shown.findViewById(R.id.password)).setText(password);
            shown.findViewById(R.id.loginBtn).performClick();
            waitForAnswers();
            // LoginActivity finishes itself only when the sign-in succeeded.
            if (shown.isFinishing()) { // back on the project list
                // Pause and resume so that MainActivity reloads its list for the signed-in user.
                main.pause().resume();
                shown = main.get();
                waitForAnswers();
            }
        }
        View root = shown.getWindow().getDecorView();
        // NATIVE graphics mode makes draw give real pixels, and the decor view must already be
        // laid out with a nonzero size.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + shown.getClass().getSimpleName() + " saved to target/screen.png; its texts:");
        printTexts(root);
    }

    private static void waitForAnswers() throws InterruptedException {
        // A fixed 20 rounds of 100 ms, about 2 s, with no condition to wait on.
        for (int i = 0; i < 20; i++) { // lets the screen's requests answer
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printTexts(View view) {
        // Hidden views and all their children are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets, and other empty texts print nothing.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
