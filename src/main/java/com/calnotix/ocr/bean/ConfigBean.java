/*
 * Holds the settings that ProjectBean keeps in pro_config. Dates, pixel sizes and check options
 * stay raw strings with no parsing, and only eidtImageType is numeric.
 */
package com.calnotix.ocr.bean;

public class ConfigBean {
    private String pos;
    private String startDate;
    private String dieDate;
    private String projectType;
    private String imageFormat;
    private String picturePixels;
    private String checkImageInfo;
    private String  checkImageTimePeriodStr;
    /**
     * As an int this reads 0 when never set, while the string fields read null.
     */
    private int eidtImageType;

    public String getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }
    /**
     * Accessor names differ from field names: getPicturepixels serves picturePixels,
     * getCheckImage_TimePeriodStr serves checkImageTimePeriodStr, and getPOS serves pos.
     */
    public String getPicturepixels() {
        return picturePixels;
    }

    public void setPicturepixels(String picturePixels) {
        this.picturePixels = picturePixels;
    }

    public String getCheckImageInfo() {
        return checkImageInfo;
    }

    public void setCheckImageInfo(String checkImageInfo) {
        this.checkImageInfo = checkImageInfo;
    }

    public String getCheckImage_TimePeriodStr() {
        return checkImageTimePeriodStr;
    }

    public void setCheckImage_TimePeriodStr(String checkImage_TimePeriodStr) {
        this.checkImageTimePeriodStr = checkImage_TimePeriodStr;
    }

    public String getPOS() {
        return pos;
    }

    public void setPOS(String pos) {
        this.pos = pos;
    }

    /**
     * startDate and dieDate are not compared or checked here, so any ordering between them is left
     * to callers.
     */
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getDieDate() {
        return dieDate;
    }

    public void setDieDate(String dieDate) {
        this.dieDate = dieDate;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }
    public int getEidtImageType() {
        return eidtImageType;
    }

    public void setEidtImageType(int eidtImageType) {
        this.eidtImageType = eidtImageType;
    }
}
