/*
 * Serializable name and path pair for one album folder.
 */
package com.calnotix.ocr.image;

import java.io.Serializable;

/**
 * 相册文件夹
 */
public class ImageFolder implements Serializable {
    public String name;  //当前文件夹的名字
    public String path;  //当前文件夹的路径
}
