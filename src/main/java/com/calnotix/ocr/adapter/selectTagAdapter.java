/*
 * Shows a flat list of strings as a tag-picking form made of group headings, plus/minus counters
 * for the ticket-type group, single-choice radio rows for the other groups and a confirm button
 * row. All selection state lives in groupkey, a nested map from group heading to option to a count
 * kept as text. Rows read this map when they are bound, and click handlers change it in place.
 * getItemViewType sorts each string by whether it is a heading, which group groupDict gives it, or
 * neither, and getView picks the layout and binding from that type. On confirm the handler walks
 * groupkey, builds a result map and checks it, and calls the callback from setClickCallback only
 * when every check passes.
 */
package com.calnotix.ocr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calnotix.ocr.R;
import com.calnotix.ocr.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class selectTagAdapter extends BaseAdapter {

    /**
     * Rows in display order; each entry is a group heading, an option, or the confirm button label
     * (any string found in neither groupkey nor groupDict).
     */
    private ArrayList<String> listarray;
    private Context mContext;
    /**
     * Outer keys are group headings compared against the localized resource strings; inner maps
     * hold option to count text, and their insertion order sets the option index reported on
     * confirm.
     */
    private LinkedHashMap<String, LinkedHashMap<String, String>> groupkey;
    /**
     * Maps an option string to the heading of its group; only getItemViewType reads it.
     */
    private LinkedHashMap<String, String> groupDict;
    private LayoutInflater mInflater;
    /**
     * Maps view types 1 to 5 back to their heading string, so a radio row can find its inner map
     * in groupkey.
     */
    private LinkedHashMap<Integer, String> groupTypeDict;
    /**
     * The ticket-type option whose count may not drop below 1.
     */
    private String taskName;
    /**
     * getView tells the four holder classes apart by runtime class, so a recycled row's tag shows
     * which layout it was inflated from.
     */
    private class selectTitleListItemView {
        TextView title;
    }

    private class selectNumListItemView {
        RadioButton selectBtn;
    }

    private class selectCateListItemView {
        TextView title;
        Button minBtn;

        TextView numtag;

        Button addBtn;
    }

    private class selectBtnListItemView {
        Button okBtn;
        Button cancelBtn;
    }

    /**
     * The maps are kept as the caller's own references, so counts and choices changed in the list
     * are seen in the caller's maps as well.
     */
    public selectTagAdapter(Context context, ArrayList<String> array, LinkedHashMap<String, LinkedHashMap<String, String>> key, LinkedHashMap<String, String> dict, String taskName) {
        groupDict = dict;
        listarray = array;
        groupkey = key;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        groupTypeDict = new LinkedHashMap<>();

        // These keys must match the values getItemViewType returns for option rows.
        groupTypeDict.put(1, mContext.getString(R.string.ticketType));
        groupTypeDict.put(2, mContext.getString(R.string.Scenes));
        groupTypeDict.put(3, mContext.getString(R.string.illumination));
        groupTypeDict.put(4, mContext.getString(R.string.angle));
        groupTypeDict.put(5, mContext.getString(R.string.mixedStickersNum));
        this.taskName=taskName;
    }

    @Override
    public int getCount() {
        return listarray.size();
    }

    @Override
    public Object getItem(int i) {
        return listarray.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Seven types: 0 heading, 1 ticket-type counter, 2 to 5 radio groups, 6 confirm button.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // The heading test comes first, so a string that is both a groupkey key and a groupDict
        // key counts as a heading. For example, an option mapped to the Scenes heading gives 2, an
        // option whose group matches none of the four named headings falls to 5, and a string in
        // neither map gives 6.
        if (groupkey.containsKey(getItem(position).toString())) {
            return 0;
        } else {
            if (groupDict.containsKey(getItem(position).toString())) {
                if (groupDict.get(getItem(position).toString()).equals(mContext.getString(R.string.ticketType))) {
                    return 1;
                } else if (groupDict.get(getItem(position).toString()).equals(mContext.getString(R.string.Scenes))) {
                    return 2;
                } else if (groupDict.get(getItem(position).toString()).equals(mContext.getString(R.string.illumination))) {
                    return 3;
                } else if (groupDict.get(getItem(position).toString()).equals(mContext.getString(R.string.angle))) {
                    return 4;
                } else {
                    return 5;
                }
            } else {
                return 6;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        selectTitleListItemView titleHolder = null;
        selectCateListItemView cateHolder = null;
        selectNumListItemView numHolder = null;
        selectBtnListItemView btnHolder = null;
        // Types 2 to 5 all inflate the same radio layout and share one holder class; only the type
        // number later tells them apart.
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                convertView = mInflater.inflate(R.layout.selecttagtitleitem, null);

                titleHolder = new selectTitleListItemView();
                titleHolder.title = convertView.findViewById(R.id.selectgrouptitletext);
                convertView.setTag(titleHolder);
            } else if (getItemViewType(position) == 6) {
                convertView = mInflater.inflate(R.layout.selectokbtnitem, null);

                btnHolder = new selectBtnListItemView();
                btnHolder.okBtn = convertView.findViewById(R.id.selecttagbtn);
                convertView.setTag(btnHolder);
            } else if (getItemViewType(position) == 1) {
                convertView = mInflater.inflate(R.layout.seleccatettagitem, null);

                cateHolder = new selectCateListItemView();
                cateHolder.title = convertView.findViewById(R.id.selectcatetagtext);
                cateHolder.minBtn = convertView.findViewById(R.id.mincatenumbtn);
                cateHolder.numtag = convertView.findViewById(R.id.tagnumtext);
                cateHolder.addBtn = convertView.findViewById(R.id.addcatenumbtn);
                convertView.setTag(cateHolder);
            }else {
                convertView = mInflater.inflate(R.layout.selectnumtagitem, null);

                numHolder = new selectNumListItemView();
                numHolder.selectBtn = convertView.findViewById(R.id.selectnumtagrbtn);
                convertView.setTag(numHolder);
            }
        } else {
            // A recycled view already holds its holder in the tag, so the holder is recovered by
            // class instead of looking up the views again.
            if (convertView.getTag().getClass() == selectTitleListItemView.class) {
                titleHolder = (selectTitleListItemView) convertView.getTag();
            } else if (convertView.getTag().getClass() == selectCateListItemView.class){
                cateHolder = (selectCateListItemView) convertView.getTag();
            } else if (convertView.getTag().getClass() == selectNumListItemView.class){
                numHolder = (selectNumListItemView) convertView.getTag();
            } else if (convertView.getTag().getClass() == selectBtnListItemView.class){
                btnHolder = (selectBtnListItemView) convertView.getTag();
            }

        }
        // Text and listeners are set again on every call, so a recycled row's new listeners
        // replace the old ones and capture the current position.
        if (convertView.getTag().getClass() == selectTitleListItemView.class) {
            titleHolder.title.setText(getItem(position).toString());
        } else if (convertView.getTag().getClass() == selectCateListItemView.class) {
            cateHolder.title.setText(getItem(position).toString());
            // Copied into a local for the anonymous listeners below, which can only capture
            // effectively final locals.
            selectCateListItemView finalCateListItemView = cateHolder;
            cateHolder.minBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counts are stored as text, so each click parses the current value and writes
                    // the new one back as a string.
                    int num = Integer.parseInt(groupkey.get(mContext.getString(R.string.ticketType)).get(getItem(position).toString()));
                    // The option equal to taskName cannot fall below 1 and every other option
                    // cannot fall below 0; for example, a count of 1 on that option stays at 1.
                    if (num > (getItem(position).toString().equals(taskName) ? 1 : 0)) {
                        groupkey.get(mContext.getString(R.string.ticketType)).put(getItem(position).toString(), num - 1 + "");
                        finalCateListItemView.numtag.setText(groupkey.get(mContext.getString(R.string.ticketType)).get(getItem(position).toString()));
                    }
                }
            });

            // Counter rows always read the ticket-type inner map, whatever group the item belongs
            // to.
            cateHolder.numtag.setText(groupkey.get(mContext.getString(R.string.ticketType)).get(getItem(position).toString()));
            cateHolder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No upper bound, so "2" becomes "3"; the label is updated directly without
                    // rebinding the whole list.
                    int num = Integer.parseInt(groupkey.get(mContext.getString(R.string.ticketType)).get(getItem(position).toString()));
                    groupkey.get(mContext.getString(R.string.ticketType)).put(getItem(position).toString(), num + 1 + "");
                    finalCateListItemView.numtag.setText(groupkey.get(mContext.getString(R.string.ticketType)).get(getItem(position).toString()));
                }
            });

        } else if (convertView.getTag().getClass() == selectNumListItemView.class) {
            numHolder.selectBtn.setText(getItem(position).toString());
            // The button is checked only when the stored value is exactly "1"; the path runs from
            // view type through groupTypeDict to the heading and then to the inner map.
            numHolder.selectBtn.setChecked(groupkey.get(groupTypeDict.get(getItemViewType(position))).get(getItem(position).toString()).equals("1"));


            numHolder.selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Makes the group single choice: the clicked option is set to "1" and every
                    // other option in its group to "0".
                    for (String option : groupkey.get(groupTypeDict.get(getItemViewType(position))).keySet()) {
                        if (getItem(position).toString().equals(option)) {
                            groupkey.get(groupTypeDict.get(getItemViewType(position))).put(getItem(position).toString(), "1");
                        } else {
                            groupkey.get(groupTypeDict.get(getItemViewType(position))).put(option, "0");
                        }
                    }
                    // Rebinds all rows so the radio buttons that were just cleared show as
                    // unchecked.
                    notifyDataSetChanged();
                }
            });

        } else if (convertView.getTag().getClass() == selectBtnListItemView.class) {

            // The button shows its own item string as its label.
            btnHolder.okBtn.setText(getItem(position).toString());
            btnHolder.okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("TAG", "onClick : " + position);
                    LinkedHashMap<String, Object> result = new LinkedHashMap();
                    // Running total of all ticket-type counts, compared later with the
                    // mixed-stickers choice.
                    int stickersNum = 0;//总贴纸数
                    for (String groupType : groupkey.keySet()) {
                        if (groupType.equals(mContext.getString(R.string.ticketType))) {

                            // Each ticket-type option adds its index once per unit of its count;
                            // for example counts "2","0","1" give ["0","0","2"] and stickersNum 3.
                            ArrayList<String> typeList = new ArrayList<>();
                            int typeIndex = 0;
                            for (String num : groupkey.get(groupType).values()) {
                                for (int i = 0; i < Integer.parseInt(num); i++) {
                                    typeList.add(typeIndex + "");
                                    stickersNum++;
                                }
                                typeIndex++;
                            }
                            result.put("type_list", typeList);
                        } else if (groupType.equals(mContext.getString(R.string.Scenes))) {
                            // Scenes, illumination and angle each report the index of the first
                            // option with a count above zero, as a string; if none is above zero,
                            // the key is left out of the result.
                            int index = 0;
                            for (String num : groupkey.get(groupType).values()) {
                                if (Integer.parseInt(num) > 0) {
                                    result.put("spectacle", index + "");
                                    break;
                                } else {
                                    index++;
                                }
                            }
                        } else if (groupType.equals(mContext.getString(R.string.illumination))) {
                            int index = 0;
                            for (String num : groupkey.get(groupType).values()) {
                                if (Integer.parseInt(num) > 0) {
                                    result.put("illumination", index + "");
                                    break;
                                } else {
                                    index++;
                                }
                            }
                        } else if (groupType.equals(mContext.getString(R.string.angle))) {
                            int index = 0;
                            for (String num : groupkey.get(groupType).values()) {
                                if (Integer.parseInt(num) > 0) {
                                    result.put("angle", index + "");
                                    break;
                                } else {
                                    index++;
                                }
                            }
                        } else if (groupType.equals(mContext.getString(R.string.mixedStickersNum))) {
                            // Unlike the groups above, this stores the option key itself rather
                            // than its index, so that key must parse as an integer in the check
                            // below.
                            for (String num : groupkey.get(groupType).keySet()) {
                                if (Integer.parseInt(groupkey.get(groupType).get(num)) > 0) {
                                    result.put("huntie_num", num + "");
                                    break;
                                }
                            }
                        }
                    }
                    // Checks run in order and the first failure shows a toast and stops; for
                    // example, type_list of size 3 passes the last check only if the chosen
                    // mixed-stickers option is "3".
                    if (!result.containsKey("type_list")) {
                        utils.toast(mContext, R.string.selectTicketType, "short");
                    } else if (((ArrayList<String>) result.get("type_list")).size() <= 0) {
                        utils.toast(mContext, R.string.selectTicketType, "short");
                    } else if (!result.containsKey("spectacle")) {
                        utils.toast(mContext, R.string.selectScenes, "short");
                    } else if (!result.containsKey("illumination")) {
                        utils.toast(mContext, R.string.selectillumination, "short");
                    } else if (!result.containsKey("angle")) {
                        utils.toast(mContext, R.string.selectangle, "short");
                    } else if (!result.containsKey("huntie_num")) {
                        utils.toast(mContext, R.string.selectnumbermixedstickers, "short");
                    } else if (stickersNum != Integer.parseInt(result.get("huntie_num").toString())) {
                        utils.toast(mContext, R.string.mixedStickersNoEqualLabelsNum, "short");
                    } else {
                        // callback has no null check, so setClickCallback must be called before
                        // the confirm button is tapped.
                        callback.clickPosition(result);
                    }
                }
            });
        }
        return convertView;
    }


    /**
     * Receives the checked result map with type_list, spectacle, illumination, angle and
     * huntie_num.
     */
    public interface SelectClickCallback {
        public void clickPosition(LinkedHashMap<String, Object> result);
    }

    private SelectClickCallback callback;

    /**
     * Replaces any earlier callback; confirm clicks after this point go to the new one.
     */
    public void setClickCallback(SelectClickCallback clickCallback) {
        this.callback = clickCallback;

    }


}
