/*
 * Plain data holder for an image's project number, project id, task id, uid and a nested
 * MetadataBean whose content is an untyped Object. IsValid accepts an instance only when it is
 * non-null and its MetadataBean reference is set; it does not look at the bean's content or at the
 * other fields.
 */
package com.calnotix.ocr.info;

public class ImageMetadata {
    public static boolean IsValid(ImageMetadata imageMetadata) {
        if (null == imageMetadata) {
            return false;
        }

        // 至少有一个 Metadata
        return imageMetadata.getMetadata() != null;
    }

    private String pro_no;
    private String pro_id;
    private String task_id;
    private String uid;
    private ImageMetadata.MetadataBean Metadata;

    public String getProNo() {
        return pro_no;
    }

    public void setProNo(String pro_no) {
        this.pro_no = pro_no;
    }

    public String getProId() {
        return pro_id;
    }

    public void setProId(String pro_id) {
        this.pro_id = pro_id;
    }

    public String getTaskId() {
        return task_id;
    }

    public void setTaskId(String task_id) {
        this.task_id = task_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ImageMetadata.MetadataBean getMetadata() {
        return Metadata;
    }

    public void setMetadata(ImageMetadata.MetadataBean metadata) {
        this.Metadata = metadata;
    }

    public static class MetadataBean {
        /**
         * Typed as Object, so a reader must cast it to whatever type was stored, and nothing here
         * limits what that type is.
         */
        private Object content;

        public Object getContent() {
            return content;
        }

        public void setContent(Object content) {
            this.content = content;
        }
    }
}
