/*
 * Describes one project with id, name, number, description and join value as strings, plus its
 * ConfigBean settings and its list of TaskBean tasks.
 */
package com.calnotix.ocr.bean;

import java.util.ArrayList;

public class ProjectBean {
    /**
     * pro_id is what errorlog records as the project number of each log entry while this bean is
     * global.currentProjectInfo.
     */
    private String pro_id;
    private String pro_name;
    private String pro_no;
    private String pro_desc;
    private String pro_join;
    private ConfigBean pro_config;
    private ArrayList<TaskBean> pro_tasks;

    public String getProId() {
        return pro_id;
    }

    public void setProId(String id) {
        this.pro_id = id;
    }

    public String getProName() {
        return pro_name;
    }

    public void setProName(String name) {
        this.pro_name = name;
    }

    public String getProNo() {
        return pro_no;
    }

    public void setProNo(String no) {
        this.pro_no = no;
    }

    public String getProDesc() {
        return pro_desc;
    }

    public void setProDesc(String desc) {
        this.pro_desc = desc;
    }

    public String getProJoin() {
        return pro_join;
    }

    public void setProJoin(String join) {
        this.pro_join = join;
    }

    public ConfigBean getProConfig() {
        return pro_config;
    }

    public void setProConfig(ConfigBean config) {
        this.pro_config = config;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing tasks through it changes
     * this bean; it is null until setProTasks runs.
     */
    public ArrayList<TaskBean> getProTasks() {
        return pro_tasks;
    }

    public void setProTasks(ArrayList<TaskBean> task) {
        this.pro_tasks = task;
    }
}
