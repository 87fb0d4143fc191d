package com.calnotix.ocr.image;

import androidx.core.content.FileProvider;

/**
 * 这里没有任何实现，只是需要一个继承FileProvider的子类，用于通过内容提供者共享文件的路径。
 */
public class ImagePickerProvider extends FileProvider {
}
