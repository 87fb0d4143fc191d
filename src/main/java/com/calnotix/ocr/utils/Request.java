/*
 * Client calls for the server's account and project endpoints. Each method takes its URL from urls
 * and adds values from its arguments or the shared global state. It then sends them to
 * NetWork.post as a JSON body, or to NetWork.get as a query string. The raw response text is
 * returned without parsing. Exceptions are logged to Log and errorlog and give a null result,
 * while NetWork's own failures give null from post or "" from get.
 */
package com.calnotix.ocr.utils;

import android.util.Log;

import com.calnotix.ocr.common.errorlog;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.urls;

import org.json.JSONObject;

public class Request {
    /**
     * 验证是否存在用户名
     */
    public static String checkUserInfo(String userName) {
        // Stays null when building the JSON throws or when NetWork.post fails.
        String responseJson = null;
        String strUrl = urls.getCheckUserInfoUrl();
        try {
            JSONObject jsonParas = new JSONObject();
            jsonParas.put("username", userName);
            responseJson = NetWork.post(strUrl, jsonParas);
        } catch (Exception e) {
            Log.e("checkUserInfo", e.toString());
            errorlog.writelog("Request-----checkUserInfo()-----"+e.toString());
        }
        return responseJson;
    }

    /**
     * 用户登录
     */
    public static String login(String userName, String password, String deviceId)
    {
        String responseJson = null;
        String strUrl = urls.getLoginUrl();
        try {
            JSONObject jsonParas = new JSONObject();
            jsonParas.put("username", userName);
            jsonParas.put("password", password);
            // The device id is sent under "uid", the same field isAuthorize uses.
            jsonParas.put("uid", deviceId);
            responseJson = NetWork.post(strUrl, jsonParas);
        } catch (Exception e) {
            Log.e("login", e.toString());
            errorlog.writelog("Request-----login()-----"+e.toString());
        }
        return responseJson;
    }

    /**
     * userName is a phone number for "sms" and an email address for "email". type must be
     * non-null, because these comparisons run before the try and would throw to the caller.
     */
    public static String getVerfidateCode(String userName,String type){
        String responseJson = null;
        String strUrl = "";
        if(type.equals("sms")){
            strUrl = urls.getSmsUrl();
        }else if(type.equals("email")){
            strUrl = urls.getEmailUrl();
        }
        // Any other type leaves the URL empty and posts an empty JSON object.
        try {
            JSONObject jsonParas = new JSONObject();
            if(type.equals("sms"))
                jsonParas.put("mobile", userName);
            else if(type.equals("email"))
            {
                jsonParas.put("email", userName);
                // The email request also states its purpose and passes the current
                // global.language.
                jsonParas.put("type", "forget_pwd"); // 忘記密碼（重設密碼）
                jsonParas.put("lang",global.language);
            }
            responseJson = NetWork.post(strUrl, jsonParas);
        } catch (Exception e) {
            Log.e("getVerfidateCode", e.toString());
            errorlog.writelog("Request-----getVerfidateCode()-----"+e.toString());
        }
        return responseJson;
    }

    /**
     * 忘记密码
     */
    public static String changePassword(String username, String pwdNew, String pwdNewConfirm, String userCode)
    {
        // Both new-password fields are sent as given; nothing here checks that they match.
        String responseJson = null;
        String strUrl = urls.getForgetPwdUrl();
        try {
            JSONObject jsonParas = new JSONObject();
            jsonParas.put("username", username);
            jsonParas.put("pwd_new", pwdNew);
            jsonParas.put("pwd_new_confirm", pwdNewConfirm);
            jsonParas.put("code", userCode);
            responseJson = NetWork.post(strUrl, jsonParas);
        } catch (Exception e) {
            Log.e("changePassword", e.toString());
            errorlog.writelog("Request-----changePassword()-----"+e.toString());
        }
        return responseJson;
    }



    /**
     * Asks whether device uid may work on project projectNo.
     */
    public static String isAuthorize(String uid, String projectNo){
        String responseJson = null;
        String strUrl = urls.getIsAuthorizeUrl();
        try {
            JSONObject jsonParas = new JSONObject();
            jsonParas.put("uid", uid);
            jsonParas.put("project_no", projectNo);
            responseJson = NetWork.post(strUrl, jsonParas);
        } catch (Exception e) {
            Log.e("isAuthorize", e.toString());
            errorlog.writelog("Request-----isAuthorize()-----"+e.toString());
        }
        return responseJson;
    }

    public static String getProjectInfos(String hadJoin,String getTask,String selProId){
        String responseJson = null;

        // Values are appended without URL encoding, so they must already be safe in a query.
        // Example: hadJoin "1", getTask "0" and selProId "5" end the URL with
        // "&had_join=1&get_task=0&pro_id=5".
        String strUrl = urls.getProjectInfosUrl()+"?user_id="
                + global.uid
                + "&lang=" + global.language
                + "&version=" + global.version
                + "&had_join=" +hadJoin
                + "&get_task=" + getTask
                + "&pro_id=" + selProId;


        try {
            // NetWork.get catches its own errors, so a failed request usually returns "" here
            // rather than null.
            responseJson = NetWork.get(strUrl);
        } catch (Exception e) {
            Log.e("getProjectInfos", e.toString());
            errorlog.writelog("Request-----getProjectInfos()-----"+e.toString());
        }
        return responseJson;
    }

    /**
     * org.json's put drops the key when the value is null, so a null argument leaves that field
     * out of the body.
     */
    public static String joinPro(Integer  proId, Integer userId, String recommendCode, String proNo, String version, String lang){
        String responseJson = null;
        String strUrl = urls.getJoinProUrl();
        try {
            JSONObject jsonParas = new JSONObject();
            jsonParas.put("pro_id", proId);
            jsonParas.put("user_id", userId);
            jsonParas.put("recommend_code", recommendCode);
            jsonParas.put("pro_no", proNo);
            jsonParas.put("version", version);
            jsonParas.put("lang", lang);
            responseJson = NetWork.post(strUrl, jsonParas);
        } catch (Exception e) {
            Log.e("joinPro", e.toString());
            errorlog.writelog("Request-----joinPro()-----"+e.toString());
        }
        return responseJson;
    }

    /**
     * Reads global.currentProjectInfo, global.uid, global.language and global.version.
     * currentProjectInfo must be set; if it is null, the exception is caught and the method
     * returns null.
     */
    public static String getDataStatus(String startTime,String endTime,String taskIds,String errorType,String dataStatus){
        String responseJson = null;
        String strUrl = urls.getDataStatusUrl();

        try {
            // Builds the query without encoding, as getProjectInfos does, and takes the project id
            // from the current project.
            responseJson = NetWork.get(strUrl+"?pro_id="
                    + global.currentProjectInfo.getProId()
                    +"&user_id=" + global.uid
                    +"&start_time=" + startTime
                    +"&end_time=" + endTime
                    +"&task_ids=" + taskIds
                    +"&error_type=" + errorType
                    +"&data_status=" +dataStatus
                    +"&lang=" + global.language
                    +"&version=" + global.version);
        } catch (Exception e) {
            Log.e("getDataStatus", e.toString());
            errorlog.writelog("Request-----getDataStatus()-----"+e.toString());
        }
        return responseJson;
    }

}
