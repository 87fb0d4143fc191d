/*
 * Appends log entries to a per-day text file under file.LogDir, one JSON line each. Every message
 * is wrapped in a LogCommInfo stamped with the current user, device and project from global.
 */
package com.calnotix.ocr.common;

import com.calnotix.ocr.bean.LogCommInfo;
import com.calnotix.ocr.utils.JsonUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class errorlog {

    public static void writeJsonObj(Object content){
        String json = JsonUtil.Serialize(content);
        if (utils.stringIsNullOrEmpty(json)){return;}
        writelog(json);
    }

    public static void writelog(String content){

        //创建日志
        final LogCommInfo log =  createLogCommInfo(content);

        //日志文件已当天日期命名
        String todayLogPath =  getTodayLogPath();

        //写入内容
        // The whole envelope, including the content, is serialized into a single line.
        String logstr = JsonUtil.Serialize(log);
        try {

            // Opened in append mode and closed after each line, so every call adds one
            // \r\n-terminated line and keeps earlier entries; a failed open or write is only
            // printed.
            FileWriter fileWriter = new FileWriter(todayLogPath, true);
            fileWriter.write(logstr+"\r\n");
            fileWriter.close();
        } catch (IOException e) { 
            e.printStackTrace();
        }
    }

    /**
     * file.LogDir stays empty until file.tryCreateExtDir runs, so calling this earlier yields a
     * path directly under the filesystem root.
     */
    public static String getTodayLogPath(){

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String fileName = dateFormat.format(new Date());
        return file.LogDir+File.separator+fileName+".txt";
    }

    static LogCommInfo createLogCommInfo(Object content){

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String today = dateFormat.format(new Date());
        LogCommInfo logCommInfo = new LogCommInfo();
        logCommInfo.set_userId(global.uid);
        logCommInfo.set_phoneId(global.phoneId);
        // The project number is blank when no project is current, which is why the getter call is
        // guarded.
        logCommInfo.set_projectNum(global.currentProjectInfo==null?"":global.currentProjectInfo.getProId());
        logCommInfo.set_dataTimeStr(today);
        logCommInfo.set_userMoible(global.phoneNumber);
        logCommInfo.set_content(content);

        return logCommInfo;
    }

}
