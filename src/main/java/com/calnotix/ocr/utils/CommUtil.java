/*
 * Static helpers for free storage space, timestamp text, MD5 hashing, a location box test, the
 * debuggable flag, digest names and the image status table. GetPhoneID caches an MD5 of the device
 * id in a text file under the user info directory, and stringToMD5 supplies that hash.
 * getDataByStatus reads the rows of one status and deletes those whose image file is gone.
 * record_ImgAdd_Base inserts or updates a row keyed by image md5 and task id. Both table helpers
 * go through ImgStatusSQLiteHelper.getInstance, and new rows take global.phoneId as it stands at
 * call time.
 */
package com.calnotix.ocr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.os.Environment;
import android.os.StatFs;

import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.fileUtil;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.image.ImageItem;
import com.calnotix.ocr.image.ImgStatusSQLiteHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class CommUtil {
    /**
     * PtIsInChina returns only HomeInChina or HomeInForeign.
     */
    public enum AreaEnum {
        HomeInChina, HomeInForeign, All, None
    }

    /**
     * Each constant maps to a MessageDigest algorithm name through getEncryptStr.
     */
    public enum EncryptType {
        MD5, SHA1, SHA256
    }

    public static String GetDataDirFreeSpace() {
        // 获取数据目录的可用空间，单位G
        File path = Environment.getDataDirectory();
        StatFs sf = new StatFs(path.getPath());
        // Available blocks count only the space usable by apps, not reserved blocks.
        long blockSize = sf.getBlockSizeLong();
        long blockCount = sf.getAvailableBlocksLong();
        // Integer division truncates to whole gibibytes: 4096-byte blocks times 1,000,000
        // available blocks is 4,096,000,000 bytes, which divides down to 3.81 and prints as "3G".
        return (blockSize * blockCount / 1024 / 1024 / 1024) + "G";
    }

    /**
     * Formats epoch milliseconds in the device's default time zone; the pattern puts a literal 日
     * after the day number.
     */
    public static String ConvertLongDataTimeStr(long DateTime) {
        //定义日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd日 HH:mm:ss");
        //long转换为date
        Date date = new Date(DateTime);
        //Date转换为String
        String dataStr = sdf.format(date);
        return dataStr;
    }

    public static String GetPhoneID(Context context) {
        // The hashed id is kept in this file so later calls can skip DeviceIdUtils.
        String deviceIdPath = file.UserInfoDir + File.separator + "SystemDeviceId.txt";
        String systemDeviceId = fileUtil.readFileStr(deviceIdPath);
        // An empty or null read counts as missing and leads to a fresh id, hash and write.
        if (systemDeviceId == null || "".equals(systemDeviceId)) {
            systemDeviceId = DeviceIdUtils.getDeviceId(context);
            // Only the MD5 of the raw id is written and returned; the raw id itself is never
            // stored.
            systemDeviceId = stringToMD5(systemDeviceId);
            //保存一下,以后就可以直接从文件读取
            fileUtil.writeStrToLocalFile(systemDeviceId, deviceIdPath);
        } else {
            systemDeviceId = fileUtil.readFileStr(deviceIdPath);
        }
        return systemDeviceId;
    }

    /**
     * Returns 32 lowercase hex characters, or null if MD5 or UTF-8 is unavailable; a null str
     * throws NullPointerException from getBytes.
     */
    public static String stringToMD5(String str) {
        byte[] inputBytes = null;
        byte[] bytes;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            inputBytes = str.getBytes("UTF-8");
            bytes = digester.digest(inputBytes); // 通过 digest() 方法执行哈希计算，获得密文
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Bytes below 0x10 get a leading zero so each byte gives two digits, e.g. 0x0a becomes
            // "0a" rather than "a".
            if (((int) b & 0xff) < 0x10)
                sb.append("0");
            sb.append(Integer.toHexString((int) b & 0xff));
        }
        String md5 = sb.toString();
        int md5Length = sb.toString().length();
        if(32 > md5Length){ //位数不足在前面补0
            for(int t = 0; t < 32-md5Length; t++){
                md5 = "0" + md5;
            }
        }
        return md5;
    }

    /**
     * Tests a latitude 4 to 53, longitude 73 to 135 rectangle with inclusive bounds; any point
     * outside it, including the whole southern hemisphere, is HomeInForeign, and a null location
     * throws.
     */
    public static AreaEnum PtIsInChina(Location location) {

        if (location.getLatitude() >= 4 && location.getLatitude() <= 53 && location.getLongitude() >= 73 && location.getLongitude() <= 135) {
            return AreaEnum.HomeInChina;
        }
        return AreaEnum.HomeInForeign;
    }

    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // True when the installed build carries the debuggable flag from its manifest.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the name MessageDigest.getInstance accepts, e.g. SHA256 gives "SHA-256"; a null
     * argument throws NullPointerException at the switch.
     */
    public static String getEncryptStr(EncryptType encryptType) {
        String strMODE = "";
        switch (encryptType) {
            case MD5:
                strMODE = "MD5";
                break;
            case SHA1:
                strMODE = "SHA-1";
                break;
            case SHA256:
                strMODE = "SHA-256";
                break;
        }
        return strMODE;
    }

    /**
     * 根据状态获取本地的图片，本地文件已不存在的记录会被删除
     *
     * @param status       状态字符串
     * @param mainActivity 用于获取Application的Activity
     * @return 图片列表（倒序）
     */

    public static ArrayList<ImageItem> getDataByStatus(String status, Activity mainActivity) {
        ArrayList<ImageItem> datasList = new ArrayList<>();
        ImgStatusSQLiteHelper imgDBService = ImgStatusSQLiteHelper.getInstance(mainActivity.getApplication());
        ArrayList<HashMap> allItem = imgDBService.queryByStatus(status);
        if (allItem != null && allItem.size() > 0) {
            for (int i = 0; i < allItem.size(); i++) {
                ImageItem imageItem = new ImageItem();
                // Only the four known keys are copied; any other column in the row is ignored.
                HashMap<String, String> item = allItem.get(i);
                Set<String> key = item.keySet();
                for (String k : key) {
                    if (k.equals("imgMd5"))
                        imageItem.setMd5(item.get(k));
                    if (k.equals("imgName"))
                        imageItem.setName(item.get(k));
                    if (k.equals("imgPath"))
                        imageItem.setPath(item.get(k));
                    if (k.equals("thumbPath"))
                        imageItem.setThumbPath(item.get(k));
                }
                // The status comes from the argument, not from the row.
                imageItem.setStatus(status);
                //若此时文件夹里已经无此图片 则删除此条数据
                File thisFile = new File(imageItem.getPath());
                // Reading has a side effect: a row whose image file no longer exists is deleted by
                // its md5 and left out of the result.
                if (!thisFile.exists()) {
                    imgDBService.deleteItem(imageItem.getMd5());
                    continue;
                }
                datasList.add(imageItem);
            }
        }
        // Reversal flips the query's row order, so rows stored oldest first come back newest
        // first.
        Collections.reverse(datasList);
        return datasList;
    }

    /**
     * 记录基础的图片DB信息
     *
     * @param imgMd5    图片md5
     * @param imgSHA256 图片SHA256
     * @param imgName   图片名称
     * @param imgPath   图片路径
     * @param thumbPath 图片缩略图路径
     * @param projectId 项目Id
     * @param status    图片状态
     * @param taskId    图片taskId
     * @param uId       图片uId
     * @param bak1      图片bak1
     * @param context   上下文
     */
    public static void record_ImgAdd_Base(
            String imgMd5,
            String imgSHA256,
            String imgName,
            String imgPath,
            String thumbPath,
            String projectId,
            String status,
            String taskId,
            String uId,
            String bak1,
            Context context) {
        String phoneId = global.phoneId;
        ImgStatusSQLiteHelper imgStatusDBHelper = ImgStatusSQLiteHelper.getInstance(context);
        // A null or empty result means no row exists yet for this md5 and task id.
        String oldData = imgStatusDBHelper.execQueryByImgMd5(imgMd5, taskId);

        if (oldData == null || "".equals(oldData)) {
            // The three trailing empty strings fill the remaining columns of a new row.
            imgStatusDBHelper.insertRecord(imgMd5, imgSHA256, imgName, imgPath, thumbPath, projectId, taskId, uId, phoneId, status, bak1, "", "", "");
        } else {
            // The update leaves phoneId as it was and resets tipMsg to empty.
            HashMap<String, String> update_StatusMap = new HashMap<>();
            update_StatusMap.put("status", status);
            update_StatusMap.put("imgSHA256", imgSHA256);
            update_StatusMap.put("projectId", projectId);
            update_StatusMap.put("taskId", taskId);
            update_StatusMap.put("uId", uId);
            update_StatusMap.put("imgName", imgName);
            update_StatusMap.put("imgPath", imgPath);
            update_StatusMap.put("thumbPath", thumbPath);
            update_StatusMap.put("tipMsg", "");
            update_StatusMap.put("bak1", bak1);
            // The update changes the row that the lookup found, not this md5's rows in other tasks.
            imgStatusDBHelper.updateDataByImgMd5(imgMd5,taskId,update_StatusMap);
        }
    }
}
