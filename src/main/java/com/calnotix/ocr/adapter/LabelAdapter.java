/*
 * Shows a list of label strings; each row has a delete button that reports its row index through
 * DeleteCallback. setData must be called before the list is shown, because getCount reads data and
 * data starts as null. setDeleteCallback must be called before a delete tap. The delete button is
 * hidden when the current project's configuration has edit image type 1.
 */
package com.calnotix.ocr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.ocr.R;
import com.calnotix.ocr.common.global;

import java.util.ArrayList;

public class LabelAdapter extends BaseAdapter {

    private ArrayList<String> data;
    private LayoutInflater mInflater;
    private int saveposition;
    private DeleteCallback callback;    //删除按钮的callback接口
    public int getCount()
    {
        return data.size();//返回数组的长度
    }

    public Object getItem(int position)
    {
        // Returns the index, not the label text, so getItem gives an Integer.
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public LabelAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_label, null);
            holder.name = (TextView)convertView.findViewById(R.id.itemLabelWrap);//label的标题
            holder.deleteBtn = (Button) convertView.findViewById(R.id.deleteLabel);//label的删除按钮
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.name.setText(String.valueOf(data.get(position)));
        // The row index travels in the button's tag, so a recycled row reports its current
        // position when tapped.
        holder.deleteBtn.setTag(position);
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveposition = Integer.parseInt(v.getTag().toString());
                callback.deletePosition(saveposition);
            }
        });
        // Reads global.currentProjectInfo for every row, so it must be set before this adapter is
        // shown.
        if(global.currentProjectInfo.getProConfig().getEidtImageType() == 1) {
            holder.deleteBtn.setVisibility(View.GONE);
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView name;
        public Button deleteBtn;
    }

    public interface DeleteCallback{    //删除callback接口
        void deletePosition(int position);
    }
    public void setDeleteCallback(DeleteCallback callback) {    //让调用者可以访问callback接口
        this.callback = callback;
    }

    public void setData(ArrayList<String> labelValueList){
        // Keeps the caller's list itself, not a copy; the caller calls notifyDataSetChanged after
        // changing it.
        this.data = labelValueList;
    }
}
