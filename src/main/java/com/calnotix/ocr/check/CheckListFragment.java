/*
 * Shows uploaded images with their review outcome in a three-column grid, and lets the user filter
 * them by task, error type, review status and date range. getCheckList runs on a background
 * thread: it parses the server JSON into CheckBean items and ErrorTypeBean error types, hands the
 * items to the adapter on the UI thread, and sends its outcome to
 * CommonDialog.refreshLoadDialogHandler. The filter popup builds toggle buttons from the last
 * loaded list and edits the shared fields queryTaskIds, queryErrorTypes and queryDataStatus and
 * the two date fields; its query button passes them to getCheckList again. Tapping a rejected
 * image either opens EditTaskActivity or shows the image's error message. A result code of 66 from
 * that activity reloads the page with the default arguments and a fresh one-week date range.
 */
package com.calnotix.ocr.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.ocr.R;
import com.calnotix.ocr.adapter.CheckAdapter;
import com.calnotix.ocr.bean.CheckBean;
import com.calnotix.ocr.bean.ErrorTypeBean;
import com.calnotix.ocr.common.errorlog;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.fileUtil;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.image.GlideImageLoader;
import com.calnotix.ocr.image.ImagePicker;
import com.calnotix.ocr.task.EditTaskActivity;
import com.calnotix.ocr.utils.BasisTimesUtils;
import com.calnotix.ocr.utils.CommUtil;
import com.calnotix.ocr.utils.CommonDialog;
import com.calnotix.ocr.utils.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckListFragment extends Fragment implements CheckAdapter.OnRecyclerViewItemClickListener {
    /**
     * Captured once in onCreate; getCheckList reads it on the worker thread to fetch the
     * dialog_tip6 text and to pass to CommUtil, instead of calling getContext there.
     */
    private Context mContext = null;
    /**
     * Review counts as text, taken from the response's "count" object. They stay "0" until a load
     * succeeds, and a failed load leaves the previous values. showResult adds them with
     * Integer.parseInt, so each one must be integer text.
     */
    private String passNum = "0";
    private String notPassNum = "0";
    private String waitPassNum = "0";
    /**
     * Task filter. "0" means every task and "" means none, in which case the query button refuses
     * to run. Any other value is task ids joined by ";". The task buttons built in loadTaskList
     * edit it.
     */
    private String queryTaskIds = "0";
    /**
     * Error-type filter in the same form as queryTaskIds: "0" for all, "" for none, otherwise
     * error-type names joined by ";".
     */
    private String queryErrorTypes = "0";
    /**
     * Every error type seen when the filter popup was last built, each one prefixed by ";",
     * including the "all" button's own label. When all types are selected and the user clicks one
     * type, the edit starts from this string.
     */
    private String allErrorTypes = "";
    private String allTaskIds = "";//页面显示的所有类别ID
    /**
     * Holds ";"-joined status codes: "1" rejected, "2" passed and "3" waiting, following the
     * labels in loadStatus. Only the status buttons change it; init always loads with "1",
     * whatever this field holds.
     */
    private String queryDataStatus = "1";//页面显示未通过数据
    /**
     * Date range sent with every request. init sets it to a week ago through today. The date
     * picker overwrites it as soon as a date is confirmed, even if the popup is then cancelled
     * without querying.
     */
    private String currentStartDate = "";
    private String currentEndDate = "";
    private TextView result;
    private CheckAdapter adapter;
    /**
     * Backing list shared with the adapter. Its contents are replaced only on the UI thread, while
     * checkList is filled on the worker thread.
     */
    ArrayList<CheckBean> selImageList;
    private LinearLayout sortBtn;
    private LinearLayout queryListForTaskList;
    private LinearLayout queryListForErrorList;
    private TextView startDate;
    private TextView endDate;
    /**
     * Items parsed by the latest getCheckList call. It is replaced with a new empty list at the
     * start of every call, so after a failed load the popup offers only the "all" buttons.
     */
    private ArrayList<CheckBean> checkList;
    /**
     * Error types from the response's "error_types" array. Each rejected item looks up its redo
     * type here.
     */
    private ArrayList<ErrorTypeBean> errorList;
    private TextView allStatus;
    private TextView passStatus;
    private TextView notPassStatus;
    private TextView toCheckStatus;
    /**
     * Static, so every instance of this fragment shares it. Holds the year, month and day that the
     * date picker opens on, parsed from the date text just before each picker is shown.
     */
    private static int chooseYear;
    private static int chooseMonth;
    private static int chooseDay;
    /**
     * Set to this fragment in onCreate. onItemClick starts activities and dialogs through it, so
     * their results come back to this fragment's onActivityResult.
     */
    private Fragment fragment;
    // 临时图片列表
    private ArrayList<CheckBean> tempCheckList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        fragment = this;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.checklist, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initWidget must run before init. init starts the load, and the load's UI-thread step
        // writes into selImageList and calls adapter.setImages, which would fail if they did not
        // exist yet.
        initWidget();
        init();
        errorlog.writelog("CheckListFragment-----onActivityCreated()");
    }

    /**
     * 初始化图片数据
     */
    private void initWidget() {
        ImagePicker.getInstance().setImageLoader(new GlideImageLoader());
        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.checkListView);
        selImageList = new ArrayList<>();
        // The adapter is built on selImageList, and getCheckList later fills that same list with
        // clear and addAll before passing it to setImages.
        adapter = new CheckAdapter(getContext(), selImageList);
        adapter.setOnItemClickListener(this);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Declares that changes to the adapter's contents do not change the RecyclerView's own
        // size, so item updates need no relayout of the view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }



    /**
     * 初始化
     */
    private void init() {
        // Both views come from the activity's layout, not from this fragment's inflated view. init
        // runs again from onActivityResult, which sets new listeners on the same views.
        sortBtn=getActivity().findViewById(R.id.sortBtn);
        result=getActivity().findViewById(R.id.result);
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPage(v);
            }
        });

        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResult();
            }
        });
        currentStartDate = BasisTimesUtils.getDateAWeekAgo();
        currentEndDate = BasisTimesUtils.getDeviceTimeOfYMD();

        // The load dialog is shown before the thread starts. getCheckList later reports to
        // CommonDialog.refreshLoadDialogHandler: what=1 on success, or what=3 with the dialog_tip6
        // text on failure.
        CommonDialog.showLoadDialog(getContext(),R.string.dialog_tip4);
        // The load runs off the UI thread. The literal arguments ask for every task ("0"), every
        // error type ("0") and only rejected items ("1"), whatever the filter fields currently
        // hold.
        new Thread(){
            @Override
            public void run() {
                getCheckList("0","0","1");
            }
        }.start();
    }

    /**
     * 获取审核列表
     * */
    private void getCheckList(String queryTaskIds,String queryErrorTypes,String queryDataStatus){
        //获取数据
        errorList =new ArrayList<>();
        // Both lists start empty on every call, so a failure at any later step leaves empty lists
        // rather than those of the previous load.
        checkList=new ArrayList<>();
        JSONArray jsonArray;
        JSONObject jsonObject;
        try {
            // The request and all parsing below run on the calling worker thread; only the adapter
            // update is moved to the UI thread.
            String data= Request.getDataStatus(currentStartDate, currentEndDate,queryTaskIds,queryErrorTypes,queryDataStatus);
            jsonObject=new JSONObject(data);
            jsonObject.getString("msg");
            // Any "result" other than "0", after trimming, counts as failure. The method returns
            // before the counts or the lists are touched, so the counts keep their previous
            // values.
            if(!jsonObject.getString("result").trim().equals("0")){
                errorlog.writelog("CheckListFragment-----getCheckList()-----fail");
                //发送更新信息
                Message message = Message.obtain();
                message.what = 3;
                message.obj = mContext.getResources().getString(R.string.dialog_tip6);
                CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                return;
            }
            errorlog.writelog("CheckListFragment-----getCheckList()-----success");
            // If "error_types" or "count" is missing, or any key inside them is missing, an
            // exception is thrown and handled by the catch below, which reports the same failure
            // as a non-zero result.
            jsonArray =jsonObject.getJSONArray("error_types");
            JSONObject countObject=jsonObject.getJSONObject("count");
            passNum=countObject.getString("pass");
            notPassNum=countObject.getString("not_pass");
            waitPassNum=countObject.getString("wait_pass");
            for(int i=0;i<jsonArray.length();i++){
                ErrorTypeBean errorTypeBean=new ErrorTypeBean();
                JSONObject errorTypeObject=jsonArray.getJSONObject(i);
                errorTypeBean.setErrorType(errorTypeObject.getString("error_type"));
                errorTypeBean.setRedoType(errorTypeObject.getString("redo_type"));
                errorList.add(errorTypeBean);
            }
        } catch (Exception e) {
            // Reached for any exception in the request or in the header parsing, including a
            // response that is not valid JSON.
            Log.d("getCheckList",e.toString());
            errorlog.writelog("CheckListFragment-----getCheckList()-----error"+e.toString());
            //发送更新信息
            Message message = Message.obtain();
            message.what = 3;
            message.obj = mContext.getResources().getString(R.string.dialog_tip6);
            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
            return;
        }



        try {
            // A response without "images" counts as a successful load with no items. what=1 is
            // sent and the adapter keeps what it already showed.
            jsonArray = jsonObject.getJSONArray("images");
        } catch (Exception e) {
            errorlog.writelog("CheckListFragment-----getCheckList()-----images is null");
            //发送更新信息
            Message message = Message.obtain();
            message.what = 1;
            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
            return;
        }

        try {
            // If any image lacks a required key other than img_name, the exception leaves the loop
            // for the final catch. The adapter then gets none of the items, not even those parsed
            // earlier.
            for (int i = 0; i < jsonArray.length(); i++) {
                CheckBean checkBean = new CheckBean();
                JSONObject checkObject = jsonArray.getJSONObject(i);
                String zipUrl = checkObject.getString("zip_url");
                String thumbUrl = checkObject.getString("thumb_img_url");
                // The folder name is the last path segment of zip_url minus its last four
                // characters; for example ".../abc123.zip" gives "abc123". It is also stored as
                // the item's md5 and passed to getThumbImage.
                String dirName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1, zipUrl.length() - 4);
                File md5Dir = new File(file.IMGDIR + File.separator + dirName);
                String img_name="";
                try{
                    img_name = checkObject.getString("img_name");

                }catch (Exception e){
                    // An item without img_name is logged and skipped, and the loop goes on with
                    // the next image.
                    errorlog.writelog("CheckListFragment-----getCheckList()-----img_name is null");
                    continue;
                }
                File img = new File(file.IMGDIR + File.separator + dirName + File.separator + img_name);
                String thumbPath = fileUtil.getThumbImage(dirName, thumbUrl);
                // The local image path is set only when both the folder and the image file already
                // exist; otherwise it is the empty string.
                String path = md5Dir.exists() && img.exists() ? file.IMGDIR + File.separator + dirName + File.separator + img_name : "";
                checkBean.setName(img_name);
                checkBean.setPath(path);
                checkBean.setThumbPath(thumbPath);
                checkBean.setMd5(dirName);
                checkBean.setZipUrl(zipUrl);
                checkBean.setThumbUrl(thumbUrl);
                checkBean.setTaskId(checkObject.getString("task_id"));
                checkBean.setPassStatus(checkObject.getString("pass_status"));
                checkBean.setAddTime(checkObject.getString("add_time"));
                checkBean.setTaskName(checkObject.getString("task_name"));
                // Items whose pass_status is not "2" must carry error_type and error_msg, or the
                // whole load fails. Their redo type is copied from the matching entry in
                // errorList. With duplicate error types the last match wins; with no match the
                // bean's redo type is not set here.
                if(!checkObject.getString("pass_status").equals("2")){
                    checkBean.setErrorType(checkObject.getString("error_type"));
                    checkBean.setErrorMsg(checkObject.getString("error_msg"));
                    for(int j=0;j<errorList.size();j++){
                        if(checkBean.getErrorType().equals(errorList.get(j).getErrorType())){
                            checkBean.setRedoType(errorList.get(j).getRedoType());
                        }
                    }
                    if(checkBean.getRedoType()!=null&&checkBean.getRedoType().equals("1")){//需要重新采集的更新未完成记录
                        // When the redo type is "1", the image is also recorded through
                        // CommUtil.record_ImgAdd_Base, with the current project and user taken
                        // from global. This happens on every load that returns the item.
                        CommUtil.record_ImgAdd_Base(checkBean.getMd5(),"",checkBean.getName(),checkBean.getPath(),thumbPath,
                                global.currentProjectInfo.getProId(),"5",checkBean.getTaskId(),global.uid,global.currentProjectInfo.getProNo(),mContext);

                    }
                }
                checkList.add(checkBean);
            }
            // getCheckList runs on a worker thread, so the adapter's list is replaced only on the
            // UI thread. checkList is reassigned at the top of each call, and this runnable reads
            // the field when it runs, not when it was posted.
            // The fragment may have left its activity while the list loaded; the list is then
            // dropped.
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //刷新UI
                    if (checkList!= null) {
                        selImageList.clear();
                        selImageList.addAll(checkList);
                        adapter.setImages(selImageList);
                    }
                }
            });
            //发送更新信息
            Message message = Message.obtain();
            // what=1 with no text reports success, the same message as the empty-images case
            // above.
            message.what = 1;
            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
        } catch (Exception e) {
            // Catches errors while building the items, such as a missing task_id or pass_status.
            // It reports what=3 with dialog_tip6, like the header failures.
            Log.d("getCheckList",e.toString());
            errorlog.writelog("CheckListFragment-----getCheckList()-----error"+e.toString());
            //发送更新信息
            Message message = Message.obtain();
            message.what = 3;
            message.obj = mContext.getResources().getString(R.string.dialog_tip6);
            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
        }
    }

    /**
     * RecyclerView点击事件
     * */
    @Override
    public void onItemClick(View view, CheckBean checkBean) {
        // Stored in global before any branch, so it is set even when the item only gets the toast.
        global.currentCheckImage=checkBean;
        // Only rejected items (pass_status "1") open anything. Passed or waiting items just show
        // the canToDetail toast.
        if(checkBean.getPassStatus().equals("1")){//审核不通过
            if(checkBean.getRedoType()!=null&&checkBean.getRedoType().equals("1")){//需要重新采集
                // Request code 11 with pageLabel "checkStatus". onActivityResult reloads only when
                // the result code is 66, and it does not look at the request code.
                Intent intent=new Intent(fragment.getContext(), EditTaskActivity.class);
                intent.putExtra("pageLabel","checkStatus");
                fragment.startActivityForResult(intent,11);
            }else{
                // A rejected item whose redo type is not "1" shows its error message through
                // CommonDialog, tagged "checkErrorImage".
                CommonDialog.showChooseDialogforFragment(fragment,checkBean.getErrorMsg(),true,"checkErrorImage");
            }
        }else{
            utils.toast(mContext, R.string.canToDetail, "short");
        }
    }


    private void showResult(){
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        // The content view is set on the window after show(), so the result layout takes the place
        // of the dialog's default content.
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        if (window != null) {
            window.setContentView(R.layout.result);
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            double w = dm.widthPixels;
            double h = dm.heightPixels;
            // For a 1080×1920 screen, the dialog is 1080/1.3 → 830 pixels wide and 1920/2.3 → 834
            // pixels high; the casts truncate toward zero.
            int dstW = (int) (w / 1.3);
            int dstH = (int) (h / 2.3);
            window.setLayout(dstW, dstH);

            TextView all=window.findViewById(R.id.all);
            TextView pass=window.findViewById(R.id.pass);
            TextView notPass=window.findViewById(R.id.notPass);
            TextView waitPass=window.findViewById(R.id.waitPass);

            // The total is the sum of the three counts from the last successful load; before any
            // load all three are "0", so the total is 0.
            String totalNum=(Integer.parseInt(passNum)+Integer.parseInt(notPassNum)+Integer.parseInt(waitPassNum))+"";
            all.setText(getResources().getString(R.string.allUpload)+"："+totalNum);
            pass.setText(getResources().getString(R.string.passNum)+"："+passNum);
            notPass.setText(getResources().getString(R.string.notPassNum)+"："+notPassNum);
            waitPass.setText(getResources().getString(R.string.toCheckNum)+"："+waitPassNum);
        }
    }

    //排序页面
    private void showSortPage(View v){
        showPopupWindow(v);
    }

    //排序弹出框
    private void showPopupWindow(View v) {
        // A new view is inflated on every open, so the buttons are rebuilt from the latest
        // checkList each time. The selections themselves live in the query fields and carry over
        // between opens.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_check_query, null);
        // Background alpha 100 out of 255, so the page below shows through.
        contentView.getBackground().setAlpha(100);
        TextView queryBtn=(TextView)contentView.findViewById(R.id.queryBtn);
        TextView cancelBtn=(TextView)contentView.findViewById(R.id.cancelBtn);
        queryListForTaskList=(LinearLayout)contentView.findViewById(R.id.queryListForTaskList);
        queryListForErrorList=(LinearLayout)contentView.findViewById(R.id.queryListForErrorList);
        allStatus=contentView.findViewById(R.id.allStatus);
        passStatus=contentView.findViewById(R.id.passStatus);
        notPassStatus=contentView.findViewById(R.id.notPassStatus);
        toCheckStatus=contentView.findViewById(R.id.toCheckStatus);
        // Position 0 is a synthetic bean for the "all" buttons: task id "0", task name allCate and
        // error type allError. loadTaskList and loadErrorList therefore place it first in their
        // rows.
        tempCheckList=new ArrayList<>();
        CheckBean allWord=new CheckBean();
        allWord.setTaskName(getResources().getString(R.string.allCate));
        allWord.setErrorType(getResources().getString(R.string.allError));
        allWord.setTaskId("0");
        tempCheckList.add(allWord);
        tempCheckList.addAll(checkList);
        LinearLayout dismissContent=(LinearLayout)contentView.findViewById(R.id.dismissContent);
        startDate=(TextView)contentView.findViewById(R.id.startDate);
        endDate=(TextView)contentView.findViewById(R.id.endDate);
        startDate.setText(currentStartDate);
        endDate.setText(currentEndDate);
        // These four calls need the status views, the date views and tempCheckList, all assigned
        // above. loadStatus paints only the selected statuses.
        loadStatus();
        addClickListener();
        loadTaskList();
        loadErrorList();

        // 创建PopupWindow对象
        final PopupWindow pop = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);

        // The query runs only when at least one task is chosen and at least one status is chosen.
        // At least one error type must also be chosen, unless status "2" is included. Each refusal
        // shows toast_tip14 and leaves the popup open.
        queryBtn.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  if(queryTaskIds.equals("")){//未选择类别
                                                      utils.toast(getActivity(),R.string.toast_tip14,"short");
                                                      return;
                                                  }else{
                                                      if((!queryDataStatus.contains("2"))&&queryErrorTypes.equals("")){//如果不包含通过类型
                                                          utils.toast(getActivity(),R.string.toast_tip14,"short");
                                                          return;
                                                      }
                                                      if(queryDataStatus.equals("")){
                                                          utils.toast(getActivity(),R.string.toast_tip14,"short");
                                                          return;
                                                      }
                                                      // The load dialog opens, the worker thread starts
                                                      // and the popup closes right away; the results
                                                      // arrive later through getCheckList.
                                                      CommonDialog.showLoadDialog(getContext(), R.string.dialog_tip4);
                                                      queryFun();
                                                      pop.dismiss();
                                                  }
                                              }
                                          });

        // Cancel, and a tap on dismissContent, close the popup without querying. Toggled filters
        // and confirmed dates stay in the fields and are used by the next query.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  pop.dismiss();
                                              }
                                          });
        dismissContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // 显示PopupWindow
        pop.showAsDropDown(v);
    }

    //加载状态标签
    private void loadStatus(){
        // Each code found in queryDataStatus gets the selected background and white text. The
        // all-status button is not painted here, even when all three codes are present.
        if(queryDataStatus.contains("1")){//包含已拒绝
            notPassStatus.setBackground(getResources().getDrawable(R.drawable.border_color));
            notPassStatus.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
        if(queryDataStatus.contains("2")){//包含已通过
            passStatus.setBackground(getResources().getDrawable(R.drawable.border_color));
            passStatus.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
        if(queryDataStatus.contains("3")){//包含待审核
            toCheckStatus.setBackground(getResources().getDrawable(R.drawable.border_color));
            toCheckStatus.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
    }
    //数据状态和开始结束时间点击事件
    private void addClickListener(){
        allStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. When all three codes are present, everything is cleared to ""
                // and every status button turns black on border. Otherwise the value becomes
                // "1;2;3" and every button is painted as selected.
                if(queryDataStatus.contains("1")&&queryDataStatus.contains("2")&&queryDataStatus.contains("3")){//包含所有状态
                    v.setBackground(getResources().getDrawable(R.drawable.border));
                    passStatus.setBackground(getResources().getDrawable(R.drawable.border));
                    toCheckStatus.setBackground(getResources().getDrawable(R.drawable.border));
                    notPassStatus.setBackground(getResources().getDrawable(R.drawable.border));
                    allStatus.setTextColor(getActivity().getResources().getColor(R.color.black));
                    passStatus.setTextColor(getActivity().getResources().getColor(R.color.black));
                    toCheckStatus.setTextColor(getActivity().getResources().getColor(R.color.black));
                    notPassStatus.setTextColor(getActivity().getResources().getColor(R.color.black));
                    queryDataStatus="";
                }else{
                    v.setBackground(getResources().getDrawable(R.drawable.border_color));
                    passStatus.setBackground(getResources().getDrawable(R.drawable.border_color));
                    toCheckStatus.setBackground(getResources().getDrawable(R.drawable.border_color));
                    notPassStatus.setBackground(getResources().getDrawable(R.drawable.border_color));
                    allStatus.setTextColor(getActivity().getResources().getColor(R.color.white));
                    passStatus.setTextColor(getActivity().getResources().getColor(R.color.white));
                    toCheckStatus.setTextColor(getActivity().getResources().getColor(R.color.white));
                    notPassStatus.setTextColor(getActivity().getResources().getColor(R.color.white));
                    queryDataStatus="1;2;3";
                }

            }
        });
        // Each status button restyles itself from the state before the change, then refreshStatus
        // edits queryDataStatus and the all-status button.
        passStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(queryDataStatus.contains("2")){//包含已通过
                    v.setBackground(getResources().getDrawable(R.drawable.border));
                    passStatus.setTextColor(getActivity().getResources().getColor(R.color.black));
                }else{
                    v.setBackground(getResources().getDrawable(R.drawable.border_color));
                    passStatus.setTextColor(getActivity().getResources().getColor(R.color.white));
                }
                refreshStatus("2");
            }
        });
        notPassStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(queryDataStatus.contains("1")){//包含未通过
                    v.setBackground(getResources().getDrawable(R.drawable.border));
                    notPassStatus.setTextColor(getActivity().getResources().getColor(R.color.black));
                }else{
                    v.setBackground(getResources().getDrawable(R.drawable.border_color));
                    notPassStatus.setTextColor(getActivity().getResources().getColor(R.color.white));
                }
                refreshStatus("1");
            }
        });
        toCheckStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(queryDataStatus.contains("3")){//包含待审核
                    v.setBackground(getResources().getDrawable(R.drawable.border));
                    toCheckStatus.setTextColor(getActivity().getResources().getColor(R.color.black));
                }else{
                    v.setBackground(getResources().getDrawable(R.drawable.border_color));
                    toCheckStatus.setTextColor(getActivity().getResources().getColor(R.color.white));
                }
                refreshStatus("3");
            }
        });
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearMonthDayPicker("startDate");

            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearMonthDayPicker("endDate");
            }
        });

    }
    //状态标签刷新
    private void refreshStatus(String status){
        // Removing a code, for example "2" from "1;2;3": the replace gives "1;;3", and the ";;"
        // collapse gives "1;3". Because a status is now off, the all-status button is drawn as
        // unselected.
        if (queryDataStatus.contains(status)) {//包含
            if(queryDataStatus.contains(status)){
                queryDataStatus=queryDataStatus.replace(status,"");
            }
            if(queryDataStatus.contains(";;")){
                queryDataStatus=queryDataStatus.replaceAll(";;",";");
            }
            if(queryDataStatus.equals(";")){
                queryDataStatus="";
            }
            allStatus.setBackground(getResources().getDrawable(R.drawable.border));
            allStatus.setTextColor(getActivity().getResources().getColor(R.color.black));
        } else {//不包含
            // Adding a code appends ";" and the code, for example "1" + "3" gives "1;3". The
            // all-status button turns selected only when all three codes end up present.
            queryDataStatus=queryDataStatus+";"+status;
            if(queryDataStatus.contains(";;")){
                queryDataStatus=queryDataStatus.replaceAll(";;",";");
            }
            if(queryDataStatus.equals(";")){
                queryDataStatus="";
            }
            if(queryDataStatus.contains("1")&&queryDataStatus.contains("2")&&queryDataStatus.contains("3")){//包含所有状态
                allStatus.setBackground(getResources().getDrawable(R.drawable.border_color));
                allStatus.setTextColor(getActivity().getResources().getColor(R.color.white));
            }
        }
    }
    //加载所有类别
    private void loadTaskList(){
        // Buttons are placed two per row. A new horizontal LinearLayout is added to
        // queryListForTaskList whenever the current row already holds two.
        LinearLayout linearLayout=new LinearLayout(getContext());
        queryListForTaskList.addView(linearLayout);
        // Rebuilt from scratch on each open, so allTaskIds always lists exactly the tasks that
        // have buttons, with "0" first.
        allTaskIds="";
        ArrayList<String> taskids=new ArrayList<>();
        final Map<TextView, CheckBean> taskMap=new HashMap<>();
        int taskSize=0;//当前行已放按钮数
        int taskLeft=0;
        int taskTop=0;
        int taskRight=0;
        for(int j=0;j<tempCheckList.size();j++){
            // Task ids are de-duplicated, so each task gets one button. allTaskIds collects them
            // as ";0;id1;id2…", starting with the synthetic "all" id "0". Ids are matched and
            // removed as whole entries, so "1" leaves "12" and "10" as they are.
            if(!taskids.contains(tempCheckList.get(j).getTaskId())){
                taskids.add(tempCheckList.get(j).getTaskId());
                allTaskIds=allTaskIds+";"+tempCheckList.get(j).getTaskId();
                final TextView wordText = new TextView(getContext());
                String taskName=tempCheckList.get(j).getTaskName();
                wordText.setText(tempCheckList.get(j).getTaskName());
                wordText.setTextSize(12);
                wordText.setGravity(Gravity.CENTER);
                wordText.setWidth(315);
                wordText.setHeight(90);
                wordText.setBottom(15);
                wordText.setLines(2);
                // Names longer than 14 characters keep their first 11 characters, then "...", then
                // their last 3. A 20-character name shows characters 0–10, "..." and characters
                // 17–19.
                if(taskName.length()>14){
                    wordText.setText(taskName.substring(0,11)+"..."+taskName.substring(taskName.length()-3,taskName.length()));
                }else{
                    wordText.setText(taskName);
                }
                // The TextView itself is the map key, so each click handler finds its own bean
                // with taskMap.get(wordText).
                taskMap.put(wordText,tempCheckList.get(j));//每个按钮对应数据

                // Each button is styled as soon as it is created, while taskMap holds only the
                // buttons made so far. With a partial selection, each button gets its own selected
                // or unselected look.
                loadTaskTypeStyle(wordText,taskMap);//重新选择样式
                if(taskSize==2){
                    linearLayout=new LinearLayout(getContext());
                    queryListForTaskList.addView(linearLayout);
                    taskSize=0;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // The first button in a row has margins 0 left and 15 right, the second 15 left
                // and 0 right, and both have 15 on top, which leaves a 30-pixel gap between the
                // two.
                if(taskSize==0){
                    taskLeft=0;
                    taskTop=15;
                    taskRight=15;
                }
                if(taskSize==1){
                    taskRight=0;
                    taskLeft=15;
                    taskTop=15;
                }
                params.setMargins(taskLeft, taskTop, taskRight, 0);
                wordText.setLayoutParams(params);
                taskSize++;

                linearLayout.addView(wordText);
                wordText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The "all" button is recognised by its text, and toggles queryTaskIds
                        // between "0" (everything) and "" (nothing).
                        if(wordText.getText().toString().equals(getResources().getString(R.string.allCate))){//点击所有按钮
                            if(queryTaskIds.equals("0")){//选中
                                queryTaskIds="";
                            }else{//未选中
                                queryTaskIds="0";
                            }
                        }else{//选择其它按钮
                            // Deselecting a task. With allTaskIds ";0;5;7" and the filter at "0",
                            // clicking task 7 expands the filter to ";0;5;7". removeEntry then
                            // gives ";5;7" and then ";5", and the leading ";" is stripped to leave
                            // "5". Every other task stays selected.
                            if(queryTaskIds.equals("0")||queryTaskIds.equals(allTaskIds)||hasEntry(queryTaskIds,taskMap.get(wordText).getTaskId())){//选中全部或者本身
                                if(queryTaskIds.equals("0")){
                                    queryTaskIds=allTaskIds;
                                }
                                if (hasEntry(queryTaskIds,"0")) {//包含
                                    queryTaskIds = removeEntry(queryTaskIds,"0");
                                }
                                if(queryTaskIds.contains(";;")){
                                    queryTaskIds=queryTaskIds.replaceAll(";;",";");
                                }
                                if (hasEntry(queryTaskIds,taskMap.get(wordText).getTaskId())) {//包含
                                    queryTaskIds = removeEntry(queryTaskIds,taskMap.get(wordText).getTaskId());
                                }
                                if(queryTaskIds.contains(";;")){
                                    queryTaskIds=queryTaskIds.replaceAll(";;",";");
                                }
                                if(queryTaskIds.startsWith(";")){
                                    queryTaskIds=queryTaskIds.replaceFirst(";","");
                                }
                                if(queryTaskIds.equals(";")){
                                    queryTaskIds="";
                                }
                            }else{//选择其它
                                // Selecting one more task appends its id, for example "5" becomes
                                // "5;7". The clean-up steps strip a doubled or leading ";".
                                queryTaskIds=queryTaskIds+";"+taskMap.get(wordText).getTaskId();
                                if(queryTaskIds.contains(";;")){
                                    queryTaskIds=queryTaskIds.replaceAll(";;",";");
                                }
                                if(queryTaskIds.startsWith(";")){
                                    queryTaskIds=queryTaskIds.replaceFirst(";","");
                                }
                                if(queryTaskIds.equals(";")){
                                    queryTaskIds="";
                                }
                                // taskMap also holds the "all" button, so its size minus 1 is the
                                // number of real tasks. With two tasks, "5;7" splits into 2 ids,
                                // which is ≥ 3 − 1, so the filter collapses to "0".
                                if(queryTaskIds.split(";").length>=(taskMap.size()-1)){
                                    queryTaskIds="0";
                                }
                            }
                        }
                        loadTaskTypeStyle(wordText,taskMap);
                    }
                });
            }
        }
    }
    //加载类别样式
    private void loadTaskTypeStyle(TextView wordText,Map<TextView, CheckBean> taskMap){
        // "" paints every button unselected and "0" paints every one selected. Any other value
        // restyles only the clicked button, and also unselects the "all" button when the clicked
        // task is not in the filter.
        if(queryTaskIds.equals("")){
            for (TextView key : taskMap.keySet()) {
                key.setBackground(getResources().getDrawable(R.drawable.border));
                key.setTextColor(getActivity().getResources().getColor(R.color.black));
            }

        }else if(queryTaskIds.equals("0")){
            for (TextView key : taskMap.keySet()) {
                key.setBackground(getResources().getDrawable(R.drawable.border_color));
                key.setTextColor(getActivity().getResources().getColor(R.color.white));
            }
        }else{
            if(hasEntry(queryTaskIds,taskMap.get(wordText).getTaskId())){//包含
                wordText.setBackground(getResources().getDrawable(R.drawable.border_color));
                wordText.setTextColor(getActivity().getResources().getColor(R.color.white));
            }else if(!hasEntry(queryTaskIds,taskMap.get(wordText).getTaskId())){//不包含
                wordText.setBackground(getResources().getDrawable(R.drawable.border));
                wordText.setTextColor(getActivity().getResources().getColor(R.color.black));
                for (TextView key : taskMap.keySet()) {
                    if(key.getText().toString().equals(getResources().getString(R.string.allCate))){
                        key.setBackground(getResources().getDrawable(R.drawable.border));
                        key.setTextColor(getActivity().getResources().getColor(R.color.black));
                        break;
                    }
                }
            }
        }
    }
    //加载所有错误类型
    private void loadErrorList(){
        // Built the same way as loadTaskList, but keyed by error-type name instead of task id.
        allErrorTypes="";
        LinearLayout linearLayout=new LinearLayout(getContext());
        queryListForErrorList.addView(linearLayout);
        int errorSize=0;//当前行已放按钮数
        ArrayList<String> errorids=new ArrayList<>();
        final Map<TextView, CheckBean> errorMap=new HashMap<>();//每个按钮对应数据
        int errorLeft=0;
        int errorTop=0;
        int errorRight=0;

        for(int i=0;i<tempCheckList.size();i++){
            final String errorType=tempCheckList.get(i).getErrorType();
            if(!errorids.contains(errorType)){
                errorids.add(errorType);
                allErrorTypes=allErrorTypes+";"+errorType;
                final TextView wordText = new TextView(getContext());
                // A null or empty error type is recorded in errorids and allErrorTypes but gets no
                // button and no errorMap entry, so later duplicates of it are skipped as well.
                if(errorType==null||errorType.equals("")){
                    continue;
                }
                wordText.setTextSize(12);
                wordText.setGravity(Gravity.CENTER);
                wordText.setWidth(315);
                wordText.setHeight(90);
                wordText.setBottom(15);
                wordText.setLines(2);
                // Same truncation as the task buttons: more than 14 characters become the first
                // 11, "..." and the last 3.
                if(errorType.length()>14){
                    wordText.setText(errorType.substring(0,11)+"..."+errorType.substring(errorType.length()-3,errorType.length()));
                }else{
                    wordText.setText(errorType);
                }
                errorMap.put(wordText,tempCheckList.get(i));//每个按钮对应数据
                loadErrorTypeStyle(wordText,errorMap);//重新选择样式
                if(errorSize==2){
                    linearLayout=new LinearLayout(getContext());
                    queryListForErrorList.addView(linearLayout);
                    errorSize=0;
                }


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                if(errorSize==0){
                    errorLeft=0;
                    errorTop=15;
                    errorRight=15;
                }
                if(errorSize==1){
                    errorLeft=15;
                    errorTop=15;
                    errorRight=0;
                }
                params.setMargins(errorLeft, errorTop, errorRight, 0);
                wordText.setLayoutParams(params);
                errorSize++;

                linearLayout.addView(wordText);
                wordText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Matched by text against allError, and toggles queryErrorTypes between
                        // "0" and "".
                        if(wordText.getText().toString().equals(getResources().getString(R.string.allError))){//点击所有按钮
                            if(queryErrorTypes.equals("0")){//选中
                                queryErrorTypes="";
                            }else{//未选中
                                queryErrorTypes="0";
                            }
                        }else{//选择其它按钮
                            // The ";"-separated lists are tested and edited entry by entry, so
                            // one error type that is part of another's text stays apart from it.
                            if(queryErrorTypes.equals("0")||queryErrorTypes.equals(allErrorTypes)||hasEntry(queryErrorTypes,errorMap.get(wordText).getErrorType())){//选中全部或者本身

                                // Starting from "0", the filter becomes the full allErrorTypes.
                                // That string includes the allError label from the synthetic bean,
                                // so the next step removes the label before removing the clicked
                                // type.
                                if(queryErrorTypes.equals("0")){
                                    queryErrorTypes=allErrorTypes;
                                }
                                if (hasEntry(queryErrorTypes,getResources().getString(R.string.allError))) {//包含
                                    queryErrorTypes = removeEntry(queryErrorTypes,getResources().getString(R.string.allError));
                                }
                                if(queryErrorTypes.contains(";;")){
                                    queryErrorTypes=queryErrorTypes.replaceAll(";;",";");
                                }

                                if (hasEntry(queryErrorTypes,errorMap.get(wordText).getErrorType())) {//包含
                                    queryErrorTypes = removeEntry(queryErrorTypes,errorMap.get(wordText).getErrorType());
                                }
                                if(queryErrorTypes.contains(";;")){
                                    queryErrorTypes=queryErrorTypes.replaceAll(";;",";");
                                }
                                if(queryErrorTypes.startsWith(";")){
                                    queryErrorTypes=queryErrorTypes.replaceFirst(";","");
                                }
                                if(queryErrorTypes.equals(";")){
                                    queryErrorTypes="";
                                }

                            }else{//选择其它
                                queryErrorTypes=queryErrorTypes+";"+errorMap.get(wordText).getErrorType();
                                if(queryErrorTypes.contains(";;")){
                                    queryErrorTypes=queryErrorTypes.replaceAll(";;",";");
                                }
                                if(queryErrorTypes.startsWith(";")){
                                    queryErrorTypes=queryErrorTypes.replaceFirst(";","");
                                }
                                if(queryErrorTypes.equals(";")){
                                    queryErrorTypes="";
                                }
                                // errorMap includes the "all" button, so size minus 1 is the
                                // number of real error types. Once all of them are selected, the
                                // value collapses to "0".
                                if(queryErrorTypes.split(";").length>=(errorMap.size()-1)){
                                    queryErrorTypes="0";
                                }
                            }
                        }
                        loadErrorTypeStyle(wordText,errorMap);
                    }
                });
            }
        }

    }

    //加载错误类型样式
    private void loadErrorTypeStyle(TextView wordText,Map<TextView, CheckBean> errorMap){
        // Same three cases as loadTaskTypeStyle, applied to the error-type buttons and the
        // allError button.
        if(queryErrorTypes.equals("")){
            for (TextView key : errorMap.keySet()) {
                    key.setBackground(getResources().getDrawable(R.drawable.border));
                    key.setTextColor(getActivity().getResources().getColor(R.color.black));
            }

        }else if(queryErrorTypes.equals("0")){
            for (TextView key : errorMap.keySet()) {
                    key.setBackground(getResources().getDrawable(R.drawable.border_color));
                    key.setTextColor(getActivity().getResources().getColor(R.color.white));
            }

        }else{
            if(hasEntry(queryErrorTypes,errorMap.get(wordText).getErrorType())){//包含
                    wordText.setBackground(getResources().getDrawable(R.drawable.border_color));
                    wordText.setTextColor(getActivity().getResources().getColor(R.color.white));

            }else if(!hasEntry(queryErrorTypes,errorMap.get(wordText).getErrorType())){//不包含
                    wordText.setBackground(getResources().getDrawable(R.drawable.border));
                    wordText.setTextColor(getActivity().getResources().getColor(R.color.black));
                for (TextView key : errorMap.keySet()) {
                    if(key.getText().toString().equals(getResources().getString(R.string.allError))){
                            key.setBackground(getResources().getDrawable(R.drawable.border));
                            key.setTextColor(getActivity().getResources().getColor(R.color.black));
                        break;
                    }
                }
            }
        }
    }

    //查询
    private void queryFun(){
        // The thread reads the three filter fields when it runs, so their values at that moment
        // are the ones sent to getCheckList.
        new Thread(){
            @Override
            public void run() {
                getCheckList(queryTaskIds,queryErrorTypes,queryDataStatus);
            }
        }.start();
    }

    //选择日期
    private void showYearMonthDayPicker(final String type) {
        if(type.equals("startDate")){
            // The date text must be in "yyyy-MM-dd" form: characters 0–4 give the year, 5–7 the
            // month and 8–10 the day. Text in any other form throws from substring or parseInt.
            chooseYear=Integer.parseInt(startDate.getText().toString().substring(0,4));
            chooseMonth=Integer.parseInt(startDate.getText().toString().substring(5,7));
            chooseDay=Integer.parseInt(startDate.getText().toString().substring(8,10));
        }else if(type.equals("endDate")){
            chooseYear=Integer.parseInt(endDate.getText().toString().substring(0,4));
            chooseMonth=Integer.parseInt(endDate.getText().toString().substring(5,7));
            chooseDay=Integer.parseInt(endDate.getText().toString().substring(8,10));
        }
        if(chooseMonth < 10){
            chooseMonth = 0 + chooseMonth;
        }
        // The picker opens on the parsed date and carries a fixed title. onCancel changes nothing.
        BasisTimesUtils.showDatePickerDialog(getContext(), BasisTimesUtils.THEME_HOLO_LIGHT, "请选择年月日", chooseYear, chooseMonth, chooseDay, new BasisTimesUtils.OnDatePickerListener() {
            @Override
            public void onConfirm(int year, int month, int day) {
                // Month and day are padded to two digits, for example 3 becomes "03" and 12 stays
                // "12". This keeps the "yyyy-MM-dd" form that the next parse and the request both
                // rely on.
                String mm = month>=10? ""+month : 0+""+month;
                String dd = day>=10? ""+day : 0+""+day;
                if(type.equals("startDate")){
                    // The range field changes together with the text, so the new date applies to
                    // the next query even if the popup is then closed with cancel.
                    currentStartDate=year+"-"+mm+"-"+dd;
                    startDate.setText(year+"-"+mm+"-"+dd);
                }else if(type.equals("endDate")){
                    currentEndDate=year+"-"+mm+"-"+dd;
                    endDate.setText(year+"-"+mm+"-"+dd);
                }
            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 66 is the only result code that triggers a reload. initWidget makes a new adapter and
        // list, and init sets new listeners and starts a load with "0","0","1" and a fresh
        // one-week range. The query fields keep their previous values for the next popup.
        if (resultCode == 66) { // 刷新界面
            initWidget();
            init();
        }
    }

    //";"分隔的列表是否含有整项entry
    private static boolean hasEntry(String list, String entry) {
        // Compares whole ";"-separated entries. hasEntry("1;12", "2") is false even though the
        // text contains "2". Trailing empty entries are dropped by split.
        return Arrays.asList(list.split(";")).contains(entry);
    }

    //从";"分隔的列表中删去整项entry
    private static String removeEntry(String list, String entry) {
        // The -1 limit keeps empty entries, so leading and trailing ";" survive:
        // removeEntry(";0;5;7", "0") gives ";5;7". Every entry equal to entry is removed, not just
        // the first one.
        List<String> entries = new ArrayList<>(Arrays.asList(list.split(";", -1)));
        entries.removeAll(Collections.singleton(entry));
        return TextUtils.join(";", entries);
    }
}
