/*
 * Extends QtApplication so that, once the base onCreate has run, VPlayHelper tells its registered
 * application listeners about this application.
 */
package net.brineza.helper;

import org.qtproject.qt5.android.bindings.QtApplication;

/**
 * The manifest's application: tells the registered application listeners once Android creates it.
 */
public class VPlayApplication extends QtApplication {
	@Override
	public void onCreate() {
		super.onCreate();

		VPlayHelper.getInstance().notifyApplicationCreate(this);
	}
}
