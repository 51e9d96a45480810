// Stand-in for Qt's org.qtproject.qt5.android.bindings.QtActivity: a plain Activity that, once
// created, is what QtNative.activity() returns. Nothing of Qt's own loading is here.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

import org.qtproject.qt5.android.QtNative;

public class QtActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QtNative.setActivity(this);
	}
}
