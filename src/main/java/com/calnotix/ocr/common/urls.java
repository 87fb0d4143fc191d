/*
 * Holds the server base addresses for each region and builds full request URLs from them and from
 * values in global. initUrls must run before the getters: until then outputjson and updataDownUrl
 * stay empty and rootUrl keeps its first value. initUrls picks a region's portal host, output JSON
 * name and package name, then lets a server entry from the settings file override them. Portal
 * endpoints build on rootUrl and data endpoints on data_rootUrl; the getters read these fields at
 * call time, so a later initUrls call changes every URL built after it.
 */
package com.calnotix.ocr.common;

public class urls {


    public static String rootUrl = "https://portal.example";
    public static String cn_rootUrl = "https://portal.example";
    public static String test_rooturl = "http://portal-test.example:9500";
    public static String hk_rooturl = "https://portal-hk.example";
    public static String fra_rooturl = "https://portal-frankfurt.example";
    public static String mum_rooturl = "https://portal-mumbai.example";

    private static String int_data_rootUrl = "https://203.0.113.10:7000";
    private static String prod_data_rootUrl = "https://203.0.113.10:8900";
    /**
     * Chosen once, when the class initializes, from global.enviroment: "prod" picks
     * prod_data_rootUrl and any other value picks int_data_rootUrl. After that, only the server
     * override in initUrls changes it.
     */
    private static String data_rootUrl = global.enviroment.equals("prod") ? prod_data_rootUrl : int_data_rootUrl;

    //各版本下载路径
    public static String updataCnUrl = "https://updates.example/";
    public static String updataHkUrl = "https://updates-hk.example/";

    //outputjson路径
    public static String outputjson = "";
    /**
     * Also fixed when the class loads; only the China file names switch to test names outside
     * "prod".
     */
    public static String outputjsoncn = global.enviroment.equals("prod") ? "download/OcrCollecter_cn_output.json" : "download/OcrCollecter_test_cn_output.json";
    public static String outputjsonhk = "download/OcrCollecter_hk_output.json";
    public static String outputjsonfra = "download/OcrCollecter_fra_output.json";
    public static String outputjsonmum = "download/OcrCollecter_mum_output.json";

    //下载路径
    public static String updataDownUrl = "";
    public static String updataDownCn = global.enviroment.equals("prod") ? "download/OcrCollecter_cn.apk" : "download/OcrCollecter_test_cn.apk";
    public static String updataDownHk = "download/OcrCollecter_hk.apk";
    public static String updataDownFra = "download/OcrCollecter_fra.apk";
    public static String updataDownMum = "download/OcrCollecter_mum.apk";

    public static void initUrls(String env) {
        // Any region code not listed falls back to the "cn" set; "test" uses the test portal host
        // but keeps the China JSON and package names.
        switch (env) {
            case "cn": {
                urls.rootUrl = urls.cn_rootUrl;
                urls.outputjson = urls.outputjsoncn;
                urls.updataDownUrl = urls.updataDownCn;
                break;
            }
            case "hk": {
                urls.rootUrl = urls.hk_rooturl;
                urls.outputjson = urls.outputjsonhk;
                urls.updataDownUrl = urls.updataDownHk;
                break;
            }
            case "test": {
                urls.rootUrl = urls.test_rooturl;
                urls.outputjson = urls.outputjsoncn;
                urls.updataDownUrl = urls.updataDownCn;
                break;
            }
            case "fra": {
                urls.rootUrl = urls.fra_rooturl;
                urls.outputjson = urls.outputjsonfra;
                urls.updataDownUrl = urls.updataDownFra;
                break;
            }
            case "mum": {
                urls.rootUrl = urls.mum_rooturl;
                urls.outputjson = urls.outputjsonmum;
                urls.updataDownUrl = urls.updataDownMum;
                break;
            }
            default:
                urls.rootUrl = urls.cn_rootUrl;
                urls.outputjson = urls.outputjsoncn;
                urls.updataDownUrl = urls.updataDownCn;
                break;
        }
        // setting.txt 里的 server 一行把门户、数据和更新地址都指向这台机器
        String server = file.readSettingFile("server");
        if (server != null) {
            urls.rootUrl = server;
            urls.data_rootUrl = server;
            urls.updataCnUrl = server + "/";
            urls.updataHkUrl = server + "/";
        }
    }

    public static String getRootUrl() {
        return rootUrl;
    }

    public static String getOutputJson() {
        return outputjson;
    }

    public static String getUpdataDownUrl() {
        return updataDownUrl;
    }

    public static String getCheckUserInfoUrl() {
        // The lang parameter is added only to the account-check, login, register and authorization
        // URLs; the SMS, email and password-reset URLs do not carry it.
        return getRootUrl() + "/api/auth/account/check" + "?lang=" + global.language;
    }

    public static String getLoginUrl() {
        return getRootUrl() + "/api/auth/login" + "?lang=" + global.language;
    }

    public static String getSmsUrl() {
        return getRootUrl() + "/api/user/sms";
    }

    public static String getEmailUrl() {
        return getRootUrl() + "/api/user/email";
    }

    public static String getForgetPwdUrl() {
        return getRootUrl() + "/api/user/pwd/forget";
    }

    // type user | people
    public static String getRegisterUrl() {
        return getRootUrl() + "/h5/#/pages/auth/auth?appid=YOUR_APP_ID&type=" + global.registerType + "&authorize=no&lang=" + global.language;
    }

    public static String getAuthorizeUrl() {
        // Takes signtoken, uid and the current project's number from global and inserts them
        // without URL encoding, so currentProjectInfo must be set and the values must already be
        // safe to place in a URL.
        return getRootUrl() + "/h5/#/pages/auth/auth?appid=YOUR_APP_ID&type=login&token=" + global.signtoken + "&uid=" + global.uid + "&project_no=" + global.currentProjectInfo.getProNo() + "&lang=" + global.language;
    }

    public static String getIsAuthorizeUrl() {
        return getRootUrl() + "/api/user/project/isauthedV2?appid=YOUR_APP_ID&lang=" + global.language;
    }

    public static String getProjectInfosUrl() {
        // Every data endpoint builds on data_rootUrl, the host fixed by enviroment at class load
        // unless initUrls applied a server override.
        return data_rootUrl + "/file/getprojectinfos";
    }

    public static String getJoinProUrl() {
        return data_rootUrl + "/file/joinpro";
    }

    public static String getDataStatusUrl() {
        return data_rootUrl + "/file/getdatastatus";
    }

    public static String getUploadUrl() {
        return data_rootUrl + "/file/upload";
    }


}
