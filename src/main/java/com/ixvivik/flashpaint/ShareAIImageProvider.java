/*
 * Subclasses FileProvider without changes, inheriting all of its behavior.
 */
package com.ixvivik.flashpaint;

import androidx.core.content.FileProvider;

public class ShareAIImageProvider extends FileProvider {

}
