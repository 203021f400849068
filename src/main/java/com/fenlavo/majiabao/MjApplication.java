package com.fenlavo.majiabao;

import android.app.Application;
import android.content.Context;

/** The app; gives the app Context to code that has none. */
public class MjApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
