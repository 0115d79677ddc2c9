package org.qtproject.qt5.android.bindings;

import android.app.Application;

/**
 * Stand-in for Qt's Android binding of the application class (part of the native Qt core, which
 * is not in this repository). A plain Application.
 */
public class QtApplication extends Application {
}
