/*
 * FileProvider subclass with no added behaviour, available for separate manifest registration.
 */
package com.ixvivik.flashpaint;

import androidx.core.content.FileProvider;

public class ApkUpdateProvider extends FileProvider {
}
