/*
 * Lazily created singleton that keeps two listener sets, one for activity-lifecycle plugins and
 * one for application listeners, and fans each notify call out to every member. VPlayActivity
 * drives the activity notifications; other code adds and removes listeners at any time. Because
 * the sets are HashSets, registering the same listener twice keeps one copy, and the order of
 * notification is not specified.
 */
package net.brineza.helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.brineza.plugins.IApplicationListener;
import net.brineza.plugins.IPluginActivity;

public class  VPlayHelper {
	public static final String LOG_TAG = "VPlayHelper-Java";

	// singleton
	private static VPlayHelper instance = null;

	private Set<IPluginActivity> activityListeners;
	private Set<IApplicationListener> applicationListeners;

	private VPlayHelper() {
		this.activityListeners = new HashSet<IPluginActivity>();
		this.applicationListeners = new HashSet<IApplicationListener>();
	}

	/**
	 * Creates the instance on first call and returns that same instance on every later call, so
	 * all callers share one pair of listener sets.
	 */
	public static VPlayHelper getInstance() {
		if (VPlayHelper.instance == null) {
			VPlayHelper.instance = new VPlayHelper();
		}
		return instance;
	}

	public void addPluginActivityListener(IPluginActivity activityListener) {
		this.activityListeners.add(activityListener);
	}

	public void removePluginActivityListener(IPluginActivity activityListener) {
		this.activityListeners.remove(activityListener);
	}

	public void addApplicationListener(IApplicationListener applicationListener) {
		this.applicationListeners.add(applicationListener);
	}

	public void removeApplicationListener(IApplicationListener applicationListener) {
		this.applicationListeners.remove(applicationListener);
	}

	public void notifyApplicationCreate(VPlayApplication app) {
		for (IApplicationListener listener : this.applicationListeners) {
			listener.onApplicationCreate(app);
		}
	}

	public void notifyPluginsCreate(Bundle savedInstanceState) {
		for (IPluginActivity listener : this.activityListeners) {
			listener.onPluginCreate(savedInstanceState);
		}
	}

	public void notifyPluginsResume() {
		for (IPluginActivity listener : this.activityListeners) {
			listener.onPluginResume();
		}
	}

	public void notifyPluginsPause() {
		for (IPluginActivity listener : this.activityListeners) {
			listener.onPluginPause();
		}
	}


	/**
	 * Each listener is removed before onPluginDestroy runs, so the activity-listener set is empty
	 * once this returns.
	 */
	public void notifyPluginsDestroy() {
		for (Iterator<IPluginActivity> it = this.activityListeners.iterator(); it.hasNext(); ) {
			IPluginActivity listener = it.next();
			it.remove();
			listener.onPluginDestroy();
		}
	}

	public void notifyPluginsActivityResult(int requestCode, int resultCode, Intent data) {
		// iterate over a copy, listeners may remove themselves
		for (IPluginActivity listener : new ArrayList<IPluginActivity>(this.activityListeners)) {
			listener.onPluginActivityResult(requestCode, resultCode, data);
		}
	}

	public void notifyPluginsSaveInstanceState(Bundle outState) {
		for (IPluginActivity listener : this.activityListeners) {
			listener.onSaveInstanceState(outState);
		}
	}

	/**
	 * The non-short-circuit |= calls every listener even after one has returned true. Example:
	 * listeners returning false, true and false are all called, and the result is true.
	 */
	public boolean notifyPluginsOnBackPressed() {
		boolean result = false;
		for (IPluginActivity listener : this.activityListeners) {
			result |= listener.onPluginBackPressed();
		}
		return result;
	}

	public void notifyPluginsStop() {
		for (IPluginActivity listener : this.activityListeners) {
			listener.onPluginStop();
		}
	}

	public void notifyPluginsStart() {
		for (IPluginActivity listener : this.activityListeners) {
			listener.onPluginStart();
		}
	}

	public void notifyPluginsOnConfigurationChanged(Configuration newConfig) {
		for (IPluginActivity listener : this.activityListeners) {
			listener.onPluginConfigurationChanged(newConfig);
		}
	}
}
