/*
 * Envelope that errorlog fills for each log line and serializes whole: timestamp, user id, mobile
 * number, project number, device id, and an arbitrary content object.
 */
package com.calnotix.ocr.bean;

public class LogCommInfo {
    private String _dataTimeStr;

    private String _userId;

    private String _userMoible;

    private String _projectNum;

    public String get_phoneId() {
        return _phoneId;
    }

    public void set_phoneId(String _phoneId) {
        this._phoneId = _phoneId;
    }

    private String _phoneId;

    public String get_dataTimeStr() {
        return _dataTimeStr;
    }

    public void set_dataTimeStr(String _dataTimeStr) {
        this._dataTimeStr = _dataTimeStr;
    }

    public String get_userId() {
        return _userId;
    }

    public void set_userId(String _userId) {
        this._userId = _userId;
    }

    public String get_userMoible() {
        return _userMoible;
    }

    public void set_userMoible(String _userMoible) {
        this._userMoible = _userMoible;
    }

    public String get_projectNum() {
        return _projectNum;
    }

    public void set_projectNum(String _projectNum) {
        this._projectNum = _projectNum;
    }

    public Object get_content() {
        return _content;
    }

    public void set_content(Object _content) {
        this._content = _content;
    }

    /**
     * Typed as Object so any value can be nested; writelog passes a String, so even the JSON text
     * from writeJsonObj is held here as a string value rather than as an object.
     */
    private Object _content;
}
