/*
 * Stores the process's Application and its context in static fields during onCreate, so code
 * without a Context can reach them; both are null until then.
 */
package com.brinedor.starcamera.application;

import android.app.Application;
import android.content.Context;

public class InstaCameraApplication extends Application {

    public static Context appContext;

    private static InstaCameraApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }

    public static InstaCameraApplication getInstance() {
        return instance;
    }
}
