/*
 * Qt activity that forwards each Android lifecycle, result, key and configuration event to the
 * VPlayHelper singleton so registered plugins can react. Most events reach plugins after the
 * superclass has handled them, but destroy reaches them first. It also tracks whether the activity
 * is between onResume and onPause.
 */
package net.brineza.helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.qtproject.qt5.android.bindings.QtActivity;

public class VPlayActivity extends QtActivity {
	private boolean m_visible;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VPlayHelper.getInstance().notifyPluginsCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		VPlayHelper.getInstance().notifyPluginsStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_visible = true;

		VPlayHelper.getInstance().notifyPluginsResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_visible = false;

		VPlayHelper.getInstance().notifyPluginsPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		VPlayHelper.getInstance().notifyPluginsStop();
	}

	/**
	 * Plugins are notified before super.onDestroy, and notifyPluginsDestroy also empties the
	 * listener set.
	 */
	@Override
	protected void onDestroy() {
		VPlayHelper.getInstance().notifyPluginsDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		VPlayHelper.getInstance().notifyPluginsSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		VPlayHelper.getInstance().notifyPluginsActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The back key goes to every plugin first; if none consumes it, normal key handling follows.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK &&
			VPlayHelper.getInstance().notifyPluginsOnBackPressed()) {
			// return true, if one of the plugins consumes this event
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// back presses are ignored
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		VPlayHelper.getInstance().notifyPluginsOnConfigurationChanged(newConfig);
	}

	/**
	 * setIntent makes later getIntent calls return the newest intent rather than the one that
	 * first launched the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
	}

	/**
	 * True from onResume until the next onPause; false before the first resume.
	 */
	public boolean isVisible() {
		return m_visible;
	}
}
