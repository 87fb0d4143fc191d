/*
 * Account and navigation screen. If global state marks the user as signed in, it shows the user's
 * id and phone number. Otherwise it shows a not-signed-in prompt, and tapping it returns to the
 * main screen. The public View handlers open settings, close the screen, or sign out by clearing
 * the global sign-in flag and restarting the main activity. A one-shot timer scheduled at creation
 * logs first on its background thread and then on the UI thread; onDestroy cancels it.
 */
package com.calnotix.ocr.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.ocr.MainActivity;
import com.calnotix.ocr.R;
import com.calnotix.ocr.base.BaseActivity_Event;
import com.calnotix.ocr.common.global;

import java.util.Timer;
import java.util.TimerTask;

public class OperateActivity extends BaseActivity_Event {
    private Button quitBtn;
    private TextView userInfoText;
    private Timer exitapptimer = null;
    private TimerTask exitapptimertask = null;

    /**
     * The timer task only logs once, 5000 ms after creation; the timer is cancelled when the
     * activity is destroyed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        exitapptimer  = new Timer();
        // The task field starts out null, so a fresh instance builds its task here. A TimerTask
        // can be scheduled only once.
        if(exitapptimertask == null){
            exitapptimertask = new TimerTask() {
                @Override
                public void run() {
                    Log.d("onPause","TimerTask");
                    // The TimerTask runs on the Timer's own thread, so any work that touches views
                    // must be posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("onPause","runOnUiThread");
                        }
                    });

                }
            };
        }
        exitapptimer.schedule(exitapptimertask,5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread and drops the pending task if the screen closes before
        // the 5000 ms delay ends.
        exitapptimer.cancel();
    }

    private void setupView(){
        setContentView(R.layout.activity_operate);
        userInfoText = findViewById(R.id.userInfoText);
        quitBtn = findViewById(R.id.quitBtn);

        // The sign-in flag is read only here, when the view is built, so a later change shows up
        // only after the activity is created again.
        if(global.isSignin){
            userInfoText.setText("Uid:"+ global.uid + "\n" + getResources().getString(R.string.phoneNumber) + global.phoneNumber);
            quitBtn.setVisibility(View.VISIBLE);
        }else{
            userInfoText.setText(R.string.notLogin);
            quitBtn.setVisibility(View.GONE);

            userInfoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishing before starting the main activity keeps this screen out of the
                    // back stack.
                    OperateActivity.this.finish();
                    Intent intent = new Intent(OperateActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    public void back_operate(View view){
        finish();
    }

    public void userInfo(View view){
    }

    public void linkSetting(View view){
        Intent intent = new Intent(this,SettingActivity.class);
        startActivity(intent);
    }

    public void linkAbout(View view){

    }

    public void linkHelp(View view){

    }

    public void quit(View view){
        // The flag is cleared before the main activity starts, so that screen sees the signed-out
        // state.
        global.isSignin = false;
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
