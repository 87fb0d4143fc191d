/*
 * Plain holder of string fields for one image record: file paths, zip and thumbnail URLs, task
 * link, error and redo codes, pass status and add time. It does no parsing or validation, so every
 * value stays a string exactly as set.
 */
package com.calnotix.ocr.bean;

public class CheckBean {
    private String name;
    private String md5;
    private String zip_url;
    private String thumb_img_url;
    /**
     * path and thumbPath are independent of zip_url and thumb_img_url, and no accessor derives one
     * from the other, so each must be set on its own.
     */
    private String path;
    private String thumbPath;
    /**
     * error_type and redo_type mirror the two fields of ErrorTypeBean but are stored here
     * directly, not as a nested object.
     */
    private String error_type;
    private String redo_type;
    private String task_id;
    private String error_msg;
    private String task_name;
    private String pass_status;

    private String add_time;
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Accessors use camel-case names over underscore fields, so getZipUrl reads zip_url and
     * getThumbUrl reads thumb_img_url; a search by field name misses these methods.
     */
    public String getZipUrl() {
        return zip_url;
    }

    public void setZipUrl(String zipUrl) {
        this.zip_url = zipUrl;
    }

    public String getThumbUrl() {
        return thumb_img_url;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumb_img_url = thumbUrl;
    }

    public String getErrorType() {
        return error_type;
    }

    public void setErrorType(String error_type) {
        this.error_type = error_type;
    }

    public String getRedoType() {
        return redo_type;
    }

    public void setRedoType(String redo_type) {
        this.redo_type = redo_type;
    }

    public String getTaskId() {
        return task_id;
    }

    public void setTaskId(String task_id) {
        this.task_id = task_id;
    }

    public String getPassStatus() {
        return pass_status;
    }

    public void setPassStatus(String pass_status) {
        this.pass_status = pass_status;
    }
    public String getAddTime() {
        return add_time;
    }

    public void setAddTime(String add_time) {
        this.add_time = add_time;
    }
    public String getErrorMsg() {
        return error_msg;
    }

    public void setErrorMsg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getTaskName() {
        return task_name;
    }

    public void setTaskName(String task_name) {
        this.task_name = task_name;
    }
}
