/*
 * Ties a native reference to the hosting activity's lifecycle. The constructor stores the
 * reference and registers the item with the helper singleton, so the item receives the lifecycle
 * callbacks. onPluginDestroy unregisters it and zeroes the reference. Every other callback is
 * empty and meant to be overridden by subclasses.
 */
package net.brineza.plugins;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import net.brineza.helper.VPlayHelper;

public class AbstractPluginItem implements IPluginActivity {
    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();
    protected static final boolean DEBUG = false;

    /**
     * Nonzero from construction until onPluginDestroy sets it to zero.
     */
    protected long m_nativeRef;

    public AbstractPluginItem(long nativeRef) {
        m_nativeRef = nativeRef;

        log("Init plugin item: " + LOG_TAG);

        // Registration happens here, before any subclass constructor body has run.
        VPlayHelper.getInstance().addPluginActivityListener(this);
    }

    @Override
    //when activity created
    public void onPluginCreate(Bundle state) {}

    @Override
    //when the activity comes to foreground (including the first time activity is rendered)
    public void onPluginResume() {}

    @Override
    public void onPluginStart() {}

    @Override
    //when the activity is partially obscured
    public void onPluginPause() {}

    @Override
    //when the activity becomes invisible
    public void onPluginStop() {}

    @Override
    //when activity closed
    public void onPluginDestroy() {
        //remove listener
        VPlayHelper.getInstance().removePluginActivityListener(this);

        // Zero marks the item as detached once it no longer receives callbacks.
        m_nativeRef = 0;
    }

    @Override
    public boolean onPluginBackPressed() {
        return false;
    }

    @Override
    public void onPluginActivityResult( int requestCode, int resultCode, Intent data ) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onPluginConfigurationChanged(Configuration configuration) {
    }

    protected void log(final String s)
    {
        // Prints nothing while the logging flag in Utils stays false.
        Utils.log(LOG_TAG, s);
    }

    protected Activity getActivity()
    {
        return Utils.getQtActivity();
    }
}
