/*
 * Full-width dialog anchored to the bottom of the screen that lists the given names and reports
 * the tapped row to the listener, then dismisses itself. The cancel view and touches outside close
 * it without a callback.
 */
package com.calnotix.ocr.image;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calnotix.ocr.R;

import java.util.List;

/**
 * 底部弹出的选择列表
 */
public class SelectDialog extends Dialog {
    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id);
    }

    private SelectDialogListener mListener;
    private List<String> mNames;

    /**
     * The names are only handed to the adapter in onCreate, so the list passed here is what the
     * dialog shows.
     */
    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        mListener = listener;
        mNames = names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_dialog);
        //从底部弹出，宽度铺满
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);

        ListView list = findViewById(R.id.selectList);
        // Each name is put into the view with id itemWrap inside the item_center row layout.
        list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_center, R.id.itemWrap, mNames));
        //选中一项后交给调用者处理并关闭
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismiss; position indexes into the names list.
                mListener.onItemClick(parent, view, position, id);
                dismiss();
            }
        });
        findViewById(R.id.selectCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
