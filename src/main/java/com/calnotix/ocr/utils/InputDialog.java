/*
 * Shows a custom input dialog built from R.layout.input_dialog. Title, button labels and starting
 * text are stored by the constructors and chained setters, then copied into the views once, when
 * onCreate runs initView. Clicks on the submit and cancel views go through onClick to an optional
 * OnCloseListener. Cancel also dismisses the dialog, but submit leaves it open for the listener to
 * close. Callers read the typed text through the public contentTxt field once the dialog has been
 * created.
 */
package com.calnotix.ocr.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.ocr.R;

public class InputDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String title;
    private String content;
    /**
     * Public, and null until onCreate has run, so read it only from listener callbacks or after
     * show.
     */
    public EditText contentTxt;
    private String positiveName;
    private String negativeName;
    private TextView cancelTxt;
    private TextView submitTxt;
    private TextView titleTxt;

    private OnCloseListener listener;

    public InputDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public InputDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    /**
     * The only constructor that stores a listener. With the other constructors, submit does
     * nothing and cancel only dismisses.
     */
    public InputDialog(Context context, OnCloseListener listener) {
        super(context);
        this.mContext = context;
        this.content=content;
        this.listener = listener;
    }

    /**
     * Only stores the text for the custom title view; call it before the first show, because
     * initView reads it once.
     */
    public InputDialog setTitle(String title){
        this.title = title;
        return this;
    }

    public InputDialog setPositiveButton(String name){
        this.positiveName = name;
        return this;
    }

    public InputDialog setNegativeButton(String name){
        this.negativeName = name;
        return this;
    }


    protected InputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_dialog);

        // Touching outside does not close the dialog, but the back key still cancels it because
        // cancelable stays at its default.
        setCanceledOnTouchOutside(false);
        initView();
    }
    private void initView(){
        contentTxt = (EditText)findViewById(R.id.content);
        titleTxt = (TextView) findViewById(R.id.title);
        submitTxt = (TextView)findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = (TextView)findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);
        // A null or empty label keeps whatever text the layout defines; the same holds for the
        // title and content below.
        if(!TextUtils.isEmpty(positiveName)){
            submitTxt.setText(positiveName);
        }
        if(!TextUtils.isEmpty(negativeName)){
            cancelTxt.setText(negativeName);
        }
        if(!TextUtils.isEmpty(title)){
            titleTxt.setText(title);
        }
        if(!TextUtils.isEmpty(content)){
            contentTxt.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:
                // Submit never dismisses, so a listener that wants the dialog gone must call
                // dismiss on the dialog it is passed.
                if(listener != null){
                    listener.onClickSubmit(this,true);
                }
                break;
            case R.id.cancel:
                if(listener != null){
                    listener.onClickCancel(this,false);
                }
                // Runs after the listener, so the listener still sees the dialog showing and can
                // read contentTxt.
                dismiss();
                break;
        }
    }

    /**
     * The boolean is true from submit and false from cancel, which repeats which method was
     * called.
     */
    public interface OnCloseListener{
        void onClickSubmit(InputDialog dialog, boolean confirm);
        void onClickCancel(InputDialog dialog, boolean confirm);
    }
}
