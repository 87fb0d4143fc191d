/*
 * Date string helpers: one compares two yyyy-MM-dd dates, the other reparses a string in the
 * locale's default short format and writes it out with a given pattern.
 */
package com.calnotix.ocr.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {
    /**
     * Returns 1 if startTime is later, -1 if earlier and 0 if equal; a string that fails to parse
     * also gives 0, so 0 does not prove the dates are equal.
     */
    public static int compare_date(String startTime, String endTime) {
        // parse reads from the start and may stop after the day, so trailing text such as a time
        // can be ignored.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(startTime);
            Date dt2 = df.parse(endTime);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }
    /*
    将时间字符串转换为指定格式，解析失败时原样返回
     */
    public static String formatDate(String chineseDateTime, String stringDateFormat) {
        // The no-argument SimpleDateFormat parses the default locale's short date and time
        // pattern, so input in any other shape is returned unchanged.
        DateFormat df = new SimpleDateFormat();
        Date date = null;
        try {
            date = df.parse(chineseDateTime);
            // When stringDateFormat is null, the input string itself is used as the pattern; one
            // that is no valid pattern returns the input as it is.
            df = new SimpleDateFormat(stringDateFormat == null ? chineseDateTime : stringDateFormat);
            return df.format(date);
        } catch (ParseException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return chineseDateTime;
    }
}
