/*
 * Mutable static fields hold state for the whole process: build and server flags, the signed-in
 * user's identity and token, the current project, task and image selection, and album listing
 * data. Other classes read and write them directly, with no synchronization. urls reads
 * enviroment, language, registerType, signtoken, uid and currentProjectInfo, and fileUtil reads
 * uid.
 */
package com.calnotix.ocr.common;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;

import com.calnotix.ocr.bean.CheckBean;
import com.calnotix.ocr.bean.ProjectBean;
import com.calnotix.ocr.bean.TaskBean;
import com.calnotix.ocr.image.ImageFolder;
import com.calnotix.ocr.image.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//全局变量设置
public class global {
    //软件使用的版本号
    public static String version = "1.0.0";
    //后台使用的版本号，和url是对应的
    public static String serverVersion = "cn";
    public static String packageVersionCode = "1.0.0";
    //环境，区分是测试界面还是生产新界面
    public static String enviroment = "prod";//test prod
    /**
     * urls appends this as the lang query parameter when it builds several portal URLs.
     */
    public static String language = "cn";//cn en
    public static String registerType = "";//user 个人用户，people团队用户
    public static boolean isSignin = false;
    public static String userName = "";
    /**
     * fileUtil stamps this into every ImageMetadata it builds, and urls puts it in the authorize
     * URL, so it must be set after sign-in before either is used.
     */
    public static String uid = "";
    public static String phoneId = "";
    public static String phoneNumber = "";
    public static String signtoken = "";
    public static Bitmap currentDrawBitmap;

    public static ArrayList<Integer> selectImagePosition = new ArrayList<>();

    public static CheckBean currentCheckImage;
    /**
     * Must not be null when urls.getAuthorizeUrl runs, since that method reads its project number.
     */
    public static ProjectBean currentProjectInfo;
    public static TaskBean currentTaskInfo;

    public static Map<String, String> MD5Map = new HashMap<>();
    public static Map<ImageItem, View> imagesMap = new HashMap<>();
    public static ArrayList<String> md5s = new ArrayList<>();
    public static int movePosition = 0;
    public static boolean loadDone = false;
    public static ArrayList<ImageItem> loadImages = new ArrayList<>();
    public static ArrayList<ImageItem> currentImages;

    public static Cursor albumData;// 相簿数据
    public static ArrayList<ImageFolder> imageFolderList = new ArrayList<ImageFolder>();
    public static String[] imageFolderListChoose = new String[]{};
    public static String albumPath = "";
    public static String currentFragment = "Task";//  | Project | InAuthroized | NeedAuthroize
    public static String currentPage = "edit";// | List
    public static String thisProjectNum = "LS125799132568";
    public static int loadCount = 500;
}
