/*
 * Holds the two crop-frame shapes that ImagePicker keeps as its style.
 */
package com.calnotix.ocr.image;

/**
 * 裁剪框的形状
 */
public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
