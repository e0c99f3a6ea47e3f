/*
 * Application subclass whose onCreate does nothing beyond the superclass.
 */
package com.galmera.google;

import android.app.Application;

public class GHomeApplication extends Application
{

    @Override
    public void onCreate()
    {
        super.onCreate();

    }
}
