/*
 * Declares the single callback that VPlayHelper makes, with the created Application, to each
 * listener registered through it.
 */
package net.brineza.plugins;

import android.app.Application;

/**
 * Told by VPlayHelper when Android creates the app's VPlayApplication.
 */
public interface IApplicationListener
{
    void onApplicationCreate(Application application);
}
