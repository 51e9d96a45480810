// Stand-in for Qt's org.qtproject.qt5.android.bindings.QtApplication: a plain Application.
package org.qtproject.qt5.android.bindings;

import android.app.Application;

public class QtApplication extends Application {
}
