/*
 * Lists TaskBean items in one of two modes fixed at construction. With showBan, each row shows the
 * name and upload progress. Such a row is white and clickable only while the task is not banned
 * and its upload count is below its maximum; otherwise it is gray with no listener. Without
 * showBan, rows show only the name and get a listener only when isSetClickCallBack is true. That
 * flag also chooses item_left over item_task as the row layout. Taps report the row index through
 * ClickCallback.
 */
package com.calnotix.ocr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotix.ocr.R;
import com.calnotix.ocr.bean.TaskBean;

import java.util.List;

public class TasksAdapter extends BaseAdapter {
    private List<TaskBean> mTaskList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Both flags are Boolean objects unboxed in getView, so passing null throws
     * NullPointerException there.
     */
    private Boolean isSetClickCallBack;
    private Boolean showBan;
    private ClickCallback callback;//callback接口
    private int saveposition;
    private View mview;

    public TasksAdapter(Context context, List<TaskBean> taskList, Boolean isShowBan, Boolean isClickCallBack) {
        this.mContext = context;
        this.mTaskList = taskList;
        this.showBan = isShowBan;
        this.isSetClickCallBack = isClickCallBack;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mTaskList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (isSetClickCallBack) {
                convertView = mInflater.inflate(R.layout.item_left, null);
            } else {
                convertView = mInflater.inflate(R.layout.item_task, null);
            }
            // item_left and item_task must both contain a TextView with id itemLeftWrap, since the
            // same lookup serves either layout.
            holder.name = (TextView) convertView.findViewById(R.id.itemLeftWrap);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position goes in the tag so the listener reads the row's current index, even on a
        // recycled row.
        holder.name.setTag(position);
        TaskBean curTaskBean = mTaskList.get(position);
        if (showBan) {
            // Example: name Scan, uploadNum 3, maxNum 5 gives Scan(3/5), which is clickable unless
            // isBan is "1"; with 5/5 the row is gray.
            holder.name.setText(curTaskBean.getTaskName() + "(" + curTaskBean.getUploadNum() + "/" + curTaskBean.getTaskMaxNum() + ")");
            // Both counts are strings parsed with Integer.parseInt, so a non-numeric value throws
            // NumberFormatException from getView. isBan must not be null.
            if (!curTaskBean.getIsBan().equals("1") && Integer.parseInt(curTaskBean.getUploadNum()) < Integer.parseInt(curTaskBean.getTaskMaxNum())) {
                holder.name.setBackgroundColor(Color.WHITE);
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveposition = Integer.parseInt(v.getTag().toString());
                        mview = v;
                        callback.clickPosition(saveposition, v);
                    }
                });
            } else {
                holder.name.setBackgroundColor(Color.GRAY);
                // Clearing the listener matters because a recycled row may still carry the
                // listener from an earlier clickable task.
                holder.name.setOnClickListener(null);
            }
        } else {
            holder.name.setText(mTaskList.get(position).getTaskName());
            if (isSetClickCallBack) {
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveposition = Integer.parseInt(v.getTag().toString());
                        mview = v;
                        callback.clickPosition(saveposition, v);
                    }
                });
            }
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView name;
    }

    public interface ClickCallback {    //点击事件callback接口
        void clickPosition(int position, View view);
    }

    public void setClickCallback(ClickCallback callback) {    //让调用者可以访问callback接口
        this.callback = callback;
    }
}
