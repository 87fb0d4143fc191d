/*
 * Static helpers that read and write fields of the global class, query the project service through
 * Request, set the UI language, scan storage for image folders and build the parameter map for an
 * upload. Both project lookups send the server reply through readProjects, which logs and turns
 * any non-"0" result or parse error into null. getAllAlbumList fills global.imageFolderList and
 * global.imageFolderListChoose in the same pass, so their indexes line up. constructParams reads
 * global.uid, currentProjectInfo and currentTaskInfo, so those must be set before it is called.
 */
package com.calnotix.ocr.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.calnotix.ocr.bean.ProjectBean;
import com.calnotix.ocr.image.ImageFolder;
import com.calnotix.ocr.utils.CommUtil;
import com.calnotix.ocr.utils.JsonUtil;
import com.calnotix.ocr.utils.Request;

import org.json.JSONObject;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

//常用工具方法
public class utils {

    /**
     * 读取清单里的版本号
     */
    public static void getAppVersionCode(Context context) {
        try {
            // This stores versionName, not the integer versionCode; on failure the field keeps its
            // old value and only a log line is written.
            global.packageVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("getAppVersionCode", e.toString());
        }
    }

    /**
     * 获取项目列表，"100" 表示是，"10" 表示否；失败返回 null
     */
    public static ArrayList<ProjectBean> getProjectInfo(String hadJoin, String getTask, Context context) {
        // An empty project id is passed here, while getProjectTaskInfo passes the current
        // project's id.
        return readProjects(Request.getProjectInfos(hadJoin, getTask, ""));
    }

    /**
     * 重新获取当前项目及其任务；失败返回 null
     */
    public static ProjectBean getProjectTaskInfo(Activity activity, Context context) {
        // global.currentProjectInfo must already be set; both flags are "100" and the query is
        // narrowed to that project.
        ArrayList<ProjectBean> projects = readProjects(Request.getProjectInfos("100", "100", global.currentProjectInfo.getProId()));
        // An empty data array gives null just like a failed request, so callers cannot tell the
        // two apart.
        return projects == null || projects.isEmpty() ? null : projects.get(0);
    }

    /**
     * Success needs "result" to be the string "0" and "data" to be an array of project objects;
     * anything else is logged through errorlog and returns null.
     */
    private static ArrayList<ProjectBean> readProjects(String responseJson) {
        try {
            JSONObject json = new JSONObject(responseJson);
            // getString throws if "result" is missing, which lands in the catch; optString logs an
            // empty string when "msg" is absent.
            if (!json.getString("result").equals("0")) {
                errorlog.writelog("utils-----readProjects()-----" + json.optString("msg"));
                return null;
            }
            // The array is turned back into text so JsonUtil can map each element onto
            // ProjectBean.
            return JsonUtil.readJsonArray(ProjectBean.class, json.getJSONArray("data").toString());
        } catch (Exception e) {
            errorlog.writelog("utils-----readProjects()-----" + e.toString());
            return null;
        }
    }

    public static void toast(Context context, int resId, String length) {
        // Any length other than exactly "long" gives a short toast.
        Toast.makeText(context, resId, length.equals("long") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static boolean stringIsNullOrEmpty(String str) {
        return fileUtil.stringIsNullOrEmpty(str);
    }

    /**
     * 按 global.language 设置界面语言（cn 中文，en 英文）
     */
    public static void setLanguage(Activity activity) {
        // Only "en" picks English; every other value, "cn" included, picks simplified Chinese.
        Locale locale = global.language.equals("en") ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        Locale.setDefault(locale);
        // Both the activity's and the application's resources are updated, so strings loaded
        // through either context use the same language.
        for (Resources resources : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * 列出 /sdcard 下含有图片的文件夹
     */
    public static void getAllAlbumList() {
        // The list is replaced, not appended to, so each call rebuilds it; if the root is not a
        // directory both globals end up empty.
        global.imageFolderList = new ArrayList<>();
        List<String> names = new ArrayList<>();
        File root = new File(file.RootSystemDIR);
        if (root.isDirectory()) {
            // A subfolder is kept only if it directly holds an image; the break stops at the first
            // one so a folder is added once.
            for (ImageFolder folder : fileUtil.getSubFilesList(root)) {
                File[] files = new File(folder.path).listFiles();
                // listFiles gives null for an unreadable folder, which is treated as empty.
                for (File f : files == null ? new File[0] : files) {
                    if (isImageFile(f)) {
                        global.imageFolderList.add(folder);
                        names.add(folder.name);
                        break;
                    }
                }
            }
        }
        // For folders A (holding a .png) and B (no images), the names array is [A] and the list
        // holds only A.
        global.imageFolderListChoose = names.toArray(new String[0]);
    }

    /**
     * 相册里列出的图片：jpg、jpeg、png，不分大小写
     */
    public static boolean isImageFile(File f) {
        // Locale.ROOT keeps lower-casing independent of the device language, so "PHOTO.JPG"
        // matches; directories never count.
        String name = f.getName().toLowerCase(Locale.ROOT);
        return f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
    }

    /**
     * 把日志目录下的日志文件移动到 dir
     */
    public static void moveLogfiles(String dir) {
        File[] logs = new File(file.LogDir).listFiles();
        // A missing or unreadable log directory gives null, so nothing is moved.
        if (logs == null) return;
        for (File log : logs) {
            // Only plain files move; subfolders stay in the log directory.
            if (log.isFile()) {
                log.renameTo(new File(dir, log.getName()));
            }
        }
    }

    /**
     * 构造上传参数；压缩包、图片或 metadata 不存在时返回 null
     */
    public static Map<String, String> constructParams(String zipPath, String imagePath, String metadataPath, boolean isRedo, String oldMd5) {
        // All three paths are checked before any hashing is done.
        if (!file.isFileExists(zipPath) || !file.isFileExists(imagePath) || !file.isFileExists(metadataPath)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_id", global.uid);
        params.put("pro_id", global.currentProjectInfo.getProId());
        params.put("pro_no", global.currentProjectInfo.getProNo());
        params.put("task_id", global.currentTaskInfo.getTaskId());
        // Both hashes are taken over the image file itself, not over the zip.
        params.put("md5", fileUtil.getFileEnctryStrExt(imagePath, CommUtil.EncryptType.MD5));
        params.put("sha256", fileUtil.getFileEnctryStrExt(imagePath, CommUtil.EncryptType.SHA256));
        params.put("img_name", new File(imagePath).getName());
        params.put("phone_id", global.phoneId);
        params.put("version", global.version);
        params.put("lang", global.language);
        params.put("is_redo", isRedo ? "1" : "0");
        params.put("old_md5", oldMd5);
        return params;
    }

    /**
     * 本机的 IPv4 地址，取不到时为空串
     */
    public static String getIPAddress(Context context) {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order; IPv6
            // addresses are skipped and any exception falls through to the empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("getIPAddress", e.toString());
        }
        return "";
    }
}
