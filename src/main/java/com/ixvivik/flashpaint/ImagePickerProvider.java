package com.ixvivik.flashpaint;

import androidx.core.content.FileProvider;

/**
 * ImagePicker专用的FileProvider
 */
public class ImagePickerProvider extends FileProvider {
    // 使用FileProvider的默认实现
}
