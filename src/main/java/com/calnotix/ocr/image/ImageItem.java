/*
 * Serializable record for one image, passed between activities through intents. equals and
 * hashCode use only the path, so items with the same path match in lists and hash sets whatever
 * their other fields hold.
 */
package com.calnotix.ocr.image;

import java.io.Serializable;

/**
 * 一张图片的信息；两张图片的路径相同即视为同一张
 */
public class ImageItem implements Serializable {
    private String name;
    private String path;
    private String thumbPath;
    private String md5;
    private String status;
    private int mediaType;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageItem)) return false;
        ImageItem item = (ImageItem) o;
        // A null path never equals another item, even one whose path is also null; only the same
        // reference matches, through the check above.
        return path != null && path.equals(item.path);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
