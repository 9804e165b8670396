/*
 * Sets up app-wide singletons when the process starts: dataManager is created from the application
 * context first, then logManager records the start before the base onCreate runs.
 */
package com.ralsania.wearchargingwidget;

import android.app.Application;
import android.content.Context;

import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.logManager;

public class wearChargingWidgetApplication extends Application {

    @Override
    public void onCreate() {

        Context mApplicationContext = getApplicationContext();

        // Init the dataManger
        dataManager.newInstance(mApplicationContext);

        // Log the app start through the log Manager singleton
        logManager
                .getInstance().trace("app", "APP INIT");

        super.onCreate();
    }
}
