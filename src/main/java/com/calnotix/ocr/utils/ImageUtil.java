/*
 * Reads EXIF tags and pixel dimensions from image files, loads and saves bitmaps, and combines
 * these in isPicQualified to test an image against a ConfigBean's resolution, camera-source,
 * capture-time and location settings. GPS strings go through dms2Dbl to become signed decimal
 * degrees in a Location. Most failures are swallowed and turn into an empty map, null or a default
 * value rather than an exception.
 */
package com.calnotix.ocr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.util.Log;
import android.util.Size;

import com.calnotix.ocr.bean.ConfigBean;
import com.calnotix.ocr.common.fileUtil;
import com.calnotix.ocr.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ImageUtil {
    /**
     * The map gets one entry per requested tag, with a null value when the tag is absent. If the
     * file cannot be read the map is empty, so callers that test containsKey skip their check.
     */
    public static HashMap<String, String> GetImgInfo(String path, String... attributes) {
        HashMap<String, String> dicAttr = new HashMap<>();
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            for (String attr : attributes) {
                String val = exifInterface.getAttribute(attr);

                dicAttr.put(attr, val);
            }
        } catch (IOException ex) {
            Log.e("GetImgInfo", ex.getMessage());
        }
        return dicAttr;
    }

    /**
     * Returns null when the file cannot be read or when either coordinate fails to parse or falls
     * outside the accepted range.
     */
    public static Location GetImgGPS(String path) {
        try {
            ExifInterface imgExif = new ExifInterface(path);
            String latStr = imgExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String lonStr = imgExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

            String latRef = imgExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String lonRef = imgExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            // dms2Dbl returns 999 when the string is null or its first part cannot be parsed, so
            // the > 180 test rejects a missing latitude. Negative values are rejected before the
            // hemisphere sign is applied.
            double lat = dms2Dbl(latStr);
            if (lat > 180) {
                return null;
            }
            if (lat <0) {
                return null;
            }
            double lon = dms2Dbl(lonStr);
            if (lon > 180) {
                return null;
            }
            if (lon < 0) {
                return null;
            }

            // EXIF stores degrees without a sign, so the hemisphere reference sets the sign only
            // after the range checks. Without a reference the degrees stay positive.
            if (latRef != null && latRef.contains("S")) {
                lat = -lat;
            }

            if (lonRef != null && lonRef.contains("W")) {
                lon = -lon;
            }

            Location l = new Location("exif");
            l.setLatitude(lat);
            l.setLongitude(lon);

            return l;

        } catch (IOException ex) {

        }
        return null;
    }

    /**
     * Parses EXIF "num/den,num/den,num/den" degrees, minutes and seconds. For example,
     * "31/1,14/1,3000/100" gives 31 + 14/60 + 30/3600 ≈ 31.2417. A failure after the first part
     * returns the partial sum, so "31/1,14/1" yields about 31.2333, not 999.
     */
    static double dms2Dbl(String dms) {
        double degrees = 999;
        try {
            String[] parts = dms.split(",", 3);
            String[] fraction = parts[0].split("/", 2);
            degrees = new Double(fraction[0]) / new Double(fraction[1]);
            fraction = parts[1].split("/", 2);
            degrees += (new Double(fraction[0]) / new Double(fraction[1])) / 60;
            fraction = parts[2].split("/", 2);
            degrees += (new Double(fraction[0]) / new Double(fraction[1])) / 3600;
        } catch (Exception ex) {
        }
        return degrees;
    }

    /**
     * inJustDecodeBounds reads only the header and allocates no pixels. When decoding fails,
     * Android sets outWidth and outHeight to -1.
     */
    public static Size GetImageSize(String locaPath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置为true,decodeFile先不创建内存，只获取一些解码边界信息即图片大小信息
        options.inJustDecodeBounds = true;
        // 通过decodeFile解码图片文件
        BitmapFactory.decodeFile(locaPath, options);
        int h = options.outHeight; // 获取图片高度
        int w = options.outWidth; // 获取图片宽带
        return new Size(w, h);
    }

    /**
     * Writes a JPEG at quality 100 after creating the parent directory. imgPath must therefore
     * name a file inside a directory, or getParentFile() is null.
     */
    public static void saveBitmap(Bitmap bitmap, String imgPath) {
        if (bitmap == null) {
            return;
        }
        File imgFile = new File(imgPath);
        fileUtil.tryCreateDir(imgFile.getParentFile().getPath());
        FileOutputStream out = null;
        try {

            out = new FileOutputStream(imgFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            // Closing in finally releases the file even when flush throws.
            if (out != null) {

                try {

                    out.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

        }
    }

    /**
     * Decodes the whole file at full size. Returns null when the file cannot be opened, and also
     * when decodeStream cannot decode it.
     */
    public static Bitmap GetBitmapByLocalPath(String localPath) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(localPath);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);

            fis.close();

            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Applies the rules in order and returns false at the first one that fails.
     */
    public static boolean isPicQualified(ConfigBean bean, String imgPath) {
        //判断图片分辨率
        try {
            Size imageSize = ImageUtil.GetImageSize(imgPath);
            long imagePixels = imageSize.getHeight() * imageSize.getWidth();
            // getPicturepixels holds "min;max" in units of 10,000 pixels, compared using integer
            // division. With "200;5000", a 4000x3000 image gives 1200 and passes. Any exception
            // here, such as a missing max or a non-number, skips the remaining resolution checks.
            String[] pixels=bean.getPicturepixels().split(";");
            if(Integer.parseInt(pixels[0])>imagePixels/10000){
                //不满足图片下限
                return false;
            }
            if(Integer.parseInt(pixels[1])<imagePixels/10000){
                //不满足图片上限
                return false;
            }
        }catch (Exception ex){

        }
        //图片来源，只能是相机拍摄
        if(!bean.getCheckImageInfo().contains("不限")){
            // Unless the setting contains 不限, an image whose Model tag is empty or absent fails.
            // If EXIF cannot be read, the map is empty and this check passes.
            HashMap<String, String> imgTags = GetImgInfo(imgPath,"Model");
            if(imgTags!=null&&imgTags.containsKey("Model")){
                if(utils.stringIsNullOrEmpty(imgTags.get("Model"))){
                    //没有Exif 说明无法判断来源
                    return false;
                }
            }

        }
        //图片拍摄时间限制,限制开始时间，和结束时间
        if(!bean.getCheckImage_TimePeriodStr().contains("不限")){
            HashMap<String, String> imgTags = GetImgInfo(imgPath,"DateTime");
            if(imgTags!=null&&imgTags.containsKey("DateTime")){
                String dateTime=imgTags.get("DateTime");
                if(utils.stringIsNullOrEmpty(dateTime)){
                    return false;
                }
                // EXIF DateTime "yyyy:MM:dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss" by changing
                // colons in the date half only. Any other shape leaves imgDatetime empty.
                String[] times=dateTime.split(" ");
                String imgDatetime="";
                if(times!=null&&times.length==2)
                {
                    imgDatetime=times[0].replace(":","-")+" "+times[1];
                }
                // The period setting acts as the start bound and getDieDate as the end bound. A
                // negative result against the start, or a positive result against the end, rejects
                // the image.
                if(DateTimeUtil.compare_date(imgDatetime,bean.getCheckImage_TimePeriodStr())<0){
                    //拍摄时间小于开始时间，不合格
                    return false;
                }
                if(DateTimeUtil.compare_date(imgDatetime,bean.getDieDate())>0){
                    //拍摄时间大于截止时间，不合格
                    return false;
                }

            }
        }
        //拍摄位置限制
        if(!bean.getPOS().contains("不限")){
            // A location rule needs GPS data, so an image without a parsable EXIF position fails.
            Location imgGPS=ImageUtil.GetImgGPS(imgPath);
            if(imgGPS==null){
                //没有地理位置信息
                return false;
            }
            // The region comes from CommUtil.PtIsInChina and must equal the AreaEnum value the
            // setting asks for.
            if(bean.getPOS().contains("国内")) {
                //需要图片在国内
                if(CommUtil.AreaEnum.HomeInChina!=CommUtil.PtIsInChina(imgGPS)){
                    //说明不在国内
                    return false;
                }
            }
            if(bean.getPOS().contains("国外")) {
                //需要图片在国外
                if(CommUtil.AreaEnum.HomeInForeign!=CommUtil.PtIsInChina(imgGPS)){
                    //说明不在国外
                    return false;
                }
            }
        }
        // Reached when no rule rejected the image, including the case where the resolution check
        // was skipped by an exception.
        return true;
    }
}
