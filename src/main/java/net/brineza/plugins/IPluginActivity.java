/*
 * Lifecycle hooks that plugin items receive from the hosting activity: create, start, resume,
 * pause, stop and destroy, plus back press, activity result, state saving and configuration
 * change.
 */
package net.brineza.plugins;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IPluginActivity
{
    void onPluginStart();

    void onPluginCreate(Bundle state);
    void onPluginResume();
    void onPluginPause();
    void onPluginStop();
    void onPluginDestroy();

    boolean onPluginBackPressed();
    void onPluginActivityResult( int requestCode, int resultCode, Intent data );
    void onSaveInstanceState(Bundle outState);
    void onPluginConfigurationChanged(Configuration configuration);
}
