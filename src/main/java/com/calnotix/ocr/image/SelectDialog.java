package com.calnotix.ocr.image;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;

import java.util.List;

/**
 * 底部弹出的选择列表
 */
public class SelectDialog extends Dialog {
    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id);
    }

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        // TODO(issue 6)
    }
}
