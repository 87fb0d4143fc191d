/*
 * Central store of storage paths and small file helpers. Fixed folders sit under /sdcard/OCR,
 * while the app-specific folders start as empty strings and are filled in and created only by
 * tryCreateExtDir, so it must run before IMGDIR, LogDir, the cache folders, UserInfoPath or
 * DataBaseFilePath are used. writeFile and writeSettingFile read a key, tab, value line file into
 * a map and rewrite it whole, and readSettingFile reads it back.
 */
package com.calnotix.ocr.common;

import android.app.Activity;
import android.content.Context;

import com.calnotix.ocr.image.ImgStatusSQLiteHelper;
import com.calnotix.ocr.utils.CommUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class file {

    /**
     * Root of every app-specific path below; tryCreateExtDir sets it from getExternalFilesDir, and
     * it is empty before that.
     */
    public static String ExtDIR="";

    public static final String DIR="/sdcard/OCR/";
    public static final String ToolId = "7E38630B-8FE9-4064-97BC-E7F49D37A9FF";

    public static final String RootSystemDIR = "/sdcard";
    public static final String CONFIGDIR = DIR + "config/";

    //image items path
    public static String CombieTasksZipDir = "";
    public static String CombieTasksDir = "";
    public static String IMGDIR = "";
    public static String LogDir ="";

    public static String UpdateApkSaveDIR = "";
    public static String TempImgs = "";

    public static final String ThumbImgPrefix = "thumb_";
    public static String CacheChkImgDir = "";
    public static String CacheThumbDir = "";
    public static String CacheDir = "";
    public static String DataBaseFilePath = "";


    public static CommUtil.EncryptType CurrentEncryptType = CommUtil.EncryptType.SHA256;
    public static String HIDE_STR = "*HIDE*";
    public static String SESSIONS_CONFIG_FILE = ".xml";
    public static String SEG_SEG_FILE = ".seg";
    public static String TXT_OUT_FILE = ".txt";
    public static String WAV_OUT_FILE = ".wav";
    public static String JPEG_OUT_FILE=".jpg";

    public static String ZIP_OUT_FILE = ".zip";

    public static String TEMP_PCM_FILE = "temp.raw";
    public static String SCRIPTS_SPERATOR = "<->";

    /**
     * Folder and file names joined onto ExtDIR, except thumbs and chkImgs, which are joined onto
     * CacheDir.
     */
    public class DirConstDefine{
        public static final String ocrWork="OCRWork";

        public static final String imageInfo="imageInfo";
        public static final String logs="logs";
        public static final String caches="caches";
        public static final String tempImgs="tempImgs";

        public static final String thumbs="thumbs";
        public static final String chkImgs="chkImgs";
        public static final String apks="apks";

        public static final String combieTasks="combieTasks";
        public static final String combieTaskZips="combieTaskZips";

        public static final String user="user";

        public static final String dataBaseFileName="imginfo.db";
    }
    /**
     * Creates DIR and its config folder, with mkdirs adding any missing parents; the result is
     * ignored, so a failure shows up only when setting.txt is later read or written.
     */
    public static void initDirs() {
        File ocrDir = new File(DIR);
        if(!(ocrDir.exists()&&ocrDir.isDirectory())){
            ocrDir.mkdirs();//创建目录
        }
        File configDir = new File(CONFIGDIR);
        if(!(configDir.exists()&&configDir.isDirectory())){
            configDir.mkdirs();//创建目录
        }
    }
    /**
     * Order matters because each path is built from the one before: ExtDIR comes first, and
     * CacheDir comes before its children. For example, CacheThumbDir is ExtDIR followed by
     * /caches/thumbs.
     */
    public  static void tryCreateExtDir(Activity context){
        ExtDIR=context.getExternalFilesDir(DirConstDefine.ocrWork).toString();
        fileUtil.tryCreateDir(ExtDIR);
        IMGDIR=ExtDIR+"/"+DirConstDefine.imageInfo;
        fileUtil.tryCreateDir(IMGDIR);
        LogDir=ExtDIR+"/"+DirConstDefine.logs;
        fileUtil.tryCreateDir(LogDir);
        CacheDir=ExtDIR+"/"+DirConstDefine.caches;
        fileUtil.tryCreateDir(CacheDir);
        TempImgs =ExtDIR+"/"+DirConstDefine.tempImgs;
        fileUtil.tryCreateDir( TempImgs);
        CacheThumbDir=CacheDir+File.separator+DirConstDefine.thumbs;
        fileUtil.tryCreateDir(CacheThumbDir);
        CacheChkImgDir=CacheDir+File.separator+DirConstDefine.chkImgs;
        fileUtil.tryCreateDir( CacheChkImgDir);

        UpdateApkSaveDIR=ExtDIR+File.separator+DirConstDefine.apks;
        fileUtil.tryCreateDir(UpdateApkSaveDIR);

        UserInfoDir=ExtDIR+File.separator+DirConstDefine.user;
        fileUtil.tryCreateDir(UserInfoDir);
        UserInfoPath=UserInfoDir+File.separator+"userInfo.json";

        // Set before ImgStatusSQLiteHelper.getInstance runs so the path is already in place; only
        // the path is built here, and no file is created.
        DataBaseFilePath=ExtDIR+File.separator+DirConstDefine.dataBaseFileName;
        ImgStatusSQLiteHelper.getInstance(context);

    }

    /**
     * Stores the device id in global.phoneId, which errorlog copies into every log entry.
     */
    public static void tryGetDeviceId(Context context)
    {
        global.phoneId = CommUtil.GetPhoneID(context);

    }

    public static String UserInfoDir="";
    public static String UserInfoPath="";
    /**
     * Keeps one record per username in key, tab, value lines, where the value is the user JSON.
     * Existing lines go into a HashMap, the entry for this username is replaced or added, and the
     * file is rewritten from the map, so line order may change. A missing file just leaves the map
     * empty.
     */
    public static void writeFile( String filePath,JSONObject userInfo) {
        File configFile = new File(filePath);
        Map <String,String> properties=new HashMap<>();
        try {
            if (configFile.exists()) {
                FileReader fr = new FileReader(configFile);
                BufferedReader in = new BufferedReader(fr);
                String text = "";
                while ((text = in.readLine()) != null) {
                    String[] result = text.trim().split("\t");
                    // A line with no tab throws at result[1]; the catch ends reading there, so
                    // lines after it never reach the map and are dropped by the rewrite.
                    properties.put(result[0], result[1]);///添加
                }
                fr.close();
            }

        } catch (Exception ex) {
        }
        try {

            // getString runs before the FileWriter truncates the file, so a userInfo without
            // username throws here and leaves the file as it was.
            properties.put(userInfo.getString("username"), userInfo.toString());//写入
            FileWriter out = new FileWriter(configFile, false);///true表示追加模式
            Set<String> set = properties.keySet();
            for (String key : set) {

                // The map already holds the new JSON for this key, so both branches write the same
                // key, tab, value text.
                if(key.equals(userInfo.getString("username"))){
                    out.write(userInfo.getString("username")+"\t" + userInfo.toString() + '\n');
                }else{
                    out.write(key + "\t" + properties.get(key) + '\n');
                }


            }
            out.close();


        } catch (Exception ex) {

        }

    }
    /**
     * Same read-modify-rewrite as writeFile, applied to CONFIGDIR/setting.txt and keyed by
     * language. With no file yet, the reader throws, the map stays empty, and the file is created
     * holding only the language line, which needs CONFIGDIR to exist as initDirs ensures.
     */
    public static void writeSettingFile( String language) {
        File configFile = new File(CONFIGDIR+"setting.txt");
        Map <String,String> properties=new HashMap<>();
        try {
            FileReader fr = new FileReader(configFile);
            BufferedReader in = new BufferedReader(fr);
            String text = "";
            while ((text = in.readLine()) != null) {
                String[] result = text.trim().split("\t");
                properties.put(result[0], result[1]);///添加
            }
            fr.close();
        } catch (Exception ex) {

        }

        try {

                properties.put("language", language);//写入
                FileWriter out = new FileWriter(configFile, false);///true表示追加模式
                Set<String> set = properties.keySet();
                for (String key : set) {


                    if(key.equals("language")){
                        out.write("language"+ "\t" + language + '\n');
                    }else{
                        out.write(key + "\t" + properties.get(key) + '\n');
                    }


                }
                out.close();


        } catch (IOException e) {

        }

    }
    /**
     * Returns the value of the first line whose key equals name, so a line of language, a tab and
     * en gives en; it returns null when no line matches, the file is missing, or reading fails.
     */
    public static String readSettingFile(String name) {
        File configFile = new File(CONFIGDIR+"setting.txt");
        try {
            FileReader fr = new FileReader(configFile);
            BufferedReader in = new BufferedReader(fr);
            String text = "";
            String value = null;
            while ((text = in.readLine()) != null) {
                String result[] = text.trim().split("\t");

                if (result[0].equals(name)){
                    value = result[1];
                    break;
                }
            }
            fr.close();
            return value;

        } catch (Exception ex) {
        }
        return null;
    }



    public static boolean isFileExists(String path){
        File file = new File(path);
        return file.exists();
    }

    /**
     * Deletes depth-first: files go through deleteFile, subfolders by recursion, then the folder
     * itself. It stops at the first entry that can't be removed and returns false, and entries
     * already deleted stay gone; a path that isn't an existing directory, or any exception, also
     * gives false.
     */
    public static boolean deleteDirectory(String path){

        try {
            if (!path.endsWith(File.separator)) {//如果这个路径不是以/结尾的
                path = path + File.separator;//添加/
            }
            File f = new File(path);//创建文件路径
            if (f.exists() && f.isDirectory()) {//判定是否为目录
                File[] dirFiles = f.listFiles();//列出目录下所有的文件
                boolean flag = true;
                for (int i = 0; i < dirFiles.length; i++) {
                    if (dirFiles[i].isFile()) {//判断是否为文件
                        flag = deleteFile(dirFiles[i].getAbsolutePath());//进行文件删除
                        if (!flag)
                            break;
                    } else {//不是就进行递归
                        flag = deleteDirectory(dirFiles[i].getAbsolutePath());
                        if (!flag)
                            break;
                    }
                }
                if (!flag) {
                    return false;
                }
                return f.delete();//删除当前目录
            }
        }catch (Exception ex){}

        return false;


    }

    /**
     * Same walk as deleteDirectory but keeps rootpath itself, so it returns true once every child
     * is gone, including when the folder was already empty.
     */
    public  static boolean deleteFolderExceptSelf(String rootpath) {


        File f = new File(rootpath);//创建文件路径
        try{
        if (f.exists() && f.isDirectory()) {//判定是否为目录
            File[] dirFiles = f.listFiles();//列出目录下所有的文件
            boolean flag = true;
            for (int i = 0; i < dirFiles.length; i++) {
                if (dirFiles[i].isFile()) {//判断是否为文件
                    flag = deleteFile(dirFiles[i].getAbsolutePath());//进行文件删除
                    if (!flag)
                        break;
                } else {//不是就进行递归
                    flag = deleteDirectory(dirFiles[i].getAbsolutePath());
                    if (!flag)
                        break;
                }
            }
            if (!flag) {
                return false;
            }
            return flag;
        }}catch (Exception ex){}
        return false;
    }
    /**
     * Deletes only regular files; a directory or a missing path returns false without touching
     * anything.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if ((file.isFile() && file.exists())) {//判断文件是否为文件,和是否存在
            return file.delete();//进行删除
        }
        return false;
    }
}
