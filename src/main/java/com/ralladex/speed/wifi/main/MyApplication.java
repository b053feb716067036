/*
 * Builds the database at process start so later getInstance calls reuse the cached instance.
 */
package com.ralladex.speed.wifi.main;

import android.app.Application;

import com.ralladex.speed.wifi.database.AppDatabase;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppDatabase.getInstance(getApplicationContext());
    }
}
