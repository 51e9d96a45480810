// Stand-in for Qt's org.qtproject.qt5.android.QtNative (Qt's Android Java side, served by no
// registry): it only keeps the activity that Qt runs in, as set by the QtActivity stand-in.
package org.qtproject.qt5.android;

import android.app.Activity;

public class QtNative {
	private static Activity m_activity;

	public static Activity activity() {
		return m_activity;
	}

	public static void setActivity(Activity activity) {
		m_activity = activity;
	}
}
