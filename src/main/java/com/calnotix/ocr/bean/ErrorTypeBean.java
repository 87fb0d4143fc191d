/*
 * Pairs an error_type code with a redo_type code, both strings; CheckBean stores the same two
 * fields under the same accessor names.
 */
package com.calnotix.ocr.bean;

public class ErrorTypeBean {
    private String error_type;
    private String redo_type;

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
}
