/*
 * Settings screen for the app language. The button label reflects the current global language
 * code, and tapping the button opens a two-item picker through CommonDialog. Each item carries a
 * JSON object with a "lang" code. The dialog reports the chosen object back through
 * selectComplete, which writes the code to the settings file, updates the global value, applies it
 * and recreates the activity so the screen reloads in the new language.
 */
package com.calnotix.ocr.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.ocr.R;
import com.calnotix.ocr.base.BaseActivity_Event;
import com.calnotix.ocr.common.errorlog;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.utils.CommonDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity_Event implements CommonDialog.itemDialogListener {
    private Button example;
    private TextView languageText,settingTitle;
    private Button setLanguage,saveBtn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    private void setupView(){
        setContentView(R.layout.activity_setting);

        setLanguage = findViewById(R.id.setLanguage);
        // Any code other than "cn" shows the English label.
        if(global.language.equals("cn")){
            setLanguage.setText("中文");
        }else{
            setLanguage.setText("English");
        }
    }

    public void changeLanguage_setting(View view){
        ArrayList<Object>list = new ArrayList<>();
        try {
            JSONObject args = new JSONObject();
            // The labels and the list of JSON objects are matched by index: label 0 "中文" goes with
            // {"lang":"cn"} and label 1 "English" goes with {"lang":"en"}.
            String[] dialog_strItem = new String[2];
            dialog_strItem[0] = "中文";
            args.put("lang","cn");
            list.add(args);
            // A new object is needed because the list holds a reference; reusing the first object
            // would overwrite its "cn" with "en".
            args = new JSONObject();
            dialog_strItem[1] = "English";
            args.put("lang","en");
            list.add(args);
            // The "changeLanguage" type string is passed back unchanged to selectComplete, which
            // acts only on this value.
            CommonDialog.showItemDialog(SettingActivity.this,R.string.dialog_tip7,dialog_strItem,list,"changeLanguage");
        }catch (Exception ex){
            errorlog.writelog("SettingActivity-----changeLanguage_setting()-----" + ex.toString());
        }
    }

    @Override
    public void selectComplete(JSONObject args,String itemDialogType) {
        Log.d("selectComplete---","type---" + itemDialogType);
        Log.d("selectComplete---","args---" + args.toString());
        try{
            if(itemDialogType.equals("changeLanguage")){
                // Any other code skips both branches, but the language is still re-applied and the
                // activity still recreated with the unchanged global value.
                if(args.getString("lang").equals("cn")){
                    file.writeSettingFile("cn");
                    global.language = "cn";
                }else if(args.getString("lang").equals("en")){
                    file.writeSettingFile("en");
                    global.language = "en";
                }
                // This runs after both the settings file and global.language are updated.
                // recreate() then rebuilds the activity, so setupView reads the new code for the
                // button label.
                utils.setLanguage(this);

                recreate();
            }
        }catch (Exception ex){
            Log.d("setting selectComplete",ex.toString());
            errorlog.writelog("SettingActivity-----selectComplete()-----" + ex.toString());
        }
    }

    public void back_setting(View view){
        Log.d("back","---返回");

        finish();
    }
}
