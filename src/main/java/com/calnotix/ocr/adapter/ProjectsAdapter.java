/*
 * Turns ProjectBean items into rows that show each project's name, and reports a tap on a row's
 * click area as that row's index through ClickCallback. It holds the caller's list itself rather
 * than a copy. Rows are reused through a ViewHolder kept in the view's tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.calnotix.ocr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotix.ocr.R;
import com.calnotix.ocr.bean.ProjectBean;

import java.util.List;

public class ProjectsAdapter extends BaseAdapter {
    private List<ProjectBean> mProjectList;
    private Context mContext;
    private LayoutInflater mInflater;
    private ClickCallback callback;//callback接口
    private int saveposition;
    private View mview;
    /**
     * The list is held by reference; MainActivity builds a new adapter for each load instead of
     * changing this one.
     */
    public ProjectsAdapter(Context context, List<ProjectBean> projectList){
        this.mContext = context;
        this.mProjectList = projectList;
        mInflater = LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        return mProjectList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike LabelAdapter, returns the bean itself rather than the index.
        return  mProjectList.get(position);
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
            // Inflated with a null parent, so the ListView does not apply the layout parameters
            // set on project_item's root.
            convertView = mInflater.inflate(R.layout.project_item, null);
            holder.clickArea = (LinearLayout) convertView.findViewById(R.id.projectTitleClick);
            holder.name = (TextView) convertView.findViewById(R.id.projectTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is kept in the tag, so a recycled row reports its current index and not the
        // one it was first built for. setClickCallback must be called before any tap, because
        // callback starts as null.
        holder.clickArea.setTag(position);
        holder.name.setText(mProjectList.get(position).getProName());
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveposition = Integer.parseInt(v.getTag().toString());
                mview = v;
                callback.clickPosition(saveposition,v);
            }
        });
        return convertView;
    }

    static class ViewHolder {
       public LinearLayout clickArea;
       public TextView name;
    }
    public interface ClickCallback{    //点击事件callback接口
        void clickPosition(int position, View view);
    }
    public void setClickCallback(ClickCallback callback) {    //让调用者可以访问callback接口
        this.callback = callback;
    }
}
