/*
 * Holds one task of a project as strings: id, name, description, a maximum count, an upload count,
 * and the is_ban flag.
 */
package com.calnotix.ocr.bean;

public class TaskBean {
    private String task_id;
    private String task_name;
    private String task_desc;
    /**
     * task_max_num and task_upload_num are strings, so callers must parse them before comparing;
     * nothing here keeps the upload count within the maximum.
     */
    private String task_max_num;
    private String task_upload_num;
    private String is_ban;

    public String getTaskId() {
        return task_id;
    }

    public void setTaskId(String id) {
        this.task_id = id;
    }

    public String getTaskName() {
        return task_name;
    }

    public void setTaskName(String name) {
        this.task_name = name;
    }

    public String getTaskDesc() {
        return task_desc;
    }

    public void setTaskDesc(String desc) {
        this.task_desc = desc;
    }

    public String getTaskMaxNum() {
        return task_max_num;
    }

    public void setTaskMaxNum(String max_num) {
        this.task_max_num = max_num;
    }

    /**
     * The getter is getUploadNum while the setter is setTaskUploadNum.
     */
    public String getUploadNum() {
        return task_upload_num;
    }

    public void setTaskUploadNum(String num) {
        this.task_upload_num = num;
    }

    public String getIsBan() {
        return is_ban;
    }

    public void setIsBan(String is_ban) {
        this.is_ban = is_ban;
    }
}
