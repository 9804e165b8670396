package com.ralsania.wearchargingwidget.framework.settings;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.ralsania.wearchargingwidget.framework.managers.dataManager;

/**
 * Singleton
 */
public class BrightnessSetting {
    /**
     * Percent 0 maps here, so the app never sets the window fully dark.
     */
    private static final int MINIMUM_BACKLIGHT = 18;
    private static final int MAXIMUM_BACKLIGHT = 255;

    private Context mApplicationContext;

    /**
     * Singleton
     */
    private static BrightnessSetting mInstanceOfBrightnessSetting;

    /**
     * get instance
     *
     * @return Instance
     */
    public static BrightnessSetting getInstance() {
        if (mInstanceOfBrightnessSetting == null) {
            mInstanceOfBrightnessSetting = new BrightnessSetting();
        }
        return mInstanceOfBrightnessSetting;
    }

    private boolean isContextLoaded() {
        if (mApplicationContext == null) {
            // Loaded lazily because dataManager may not hold a context yet when this singleton is
            // created.
            mApplicationContext = dataManager.getInstance().mApplicationContext;
        }

        return mApplicationContext != null;
    }

    /**
     * Set Current App Brightness.
     *
     * @param act Current Activity
     * @param value 0% - 100%
     */
    public void setLocalBrightness(Activity act, int value) {
        // convert 0% - 100% to 18 -> 255
        int propertyValue;

        // Limit Value between
        value = scaleConvertor.limitNumber(value, 0, 100);

        // Example: 50% gives roughly 18 + 0.5 × 237, about 136 before scaling to a fraction.
        propertyValue = scaleConvertor.getPropertyValue(value, MINIMUM_BACKLIGHT, MAXIMUM_BACKLIGHT);

        Window win = act.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Window brightness takes 0.0 to 1.0, so the 18–255 value is divided by 255.
        winParams.screenBrightness = (float) propertyValue / MAXIMUM_BACKLIGHT;

        win.setAttributes(winParams);
    }

    /**
     * Current App Brightness. (18 -> 255)(Soft Limit -> Max)
     *
     * @param act Current Activity
     * @return (0% - 100%), or 0 if an error occurs
     */
    public int getLocalBrightness(Activity act) {

        // Check Window
        if (!isContextLoaded() || act == null) {
            // Returns 0 on failure, which callers cannot tell apart from a real 0%.
            return 0;
        }

        Window win = act.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();

        // Convert 18 -> 255 values to 0 -> 100 values
        int propertyValue;

        // brightness settings of a window is in app local values
        propertyValue = Math.round(winParams.screenBrightness * MAXIMUM_BACKLIGHT);

        // Convert the 18 -> 255 value to a percentage
        propertyValue = scaleConvertor.getPercentValue(propertyValue, MINIMUM_BACKLIGHT, MAXIMUM_BACKLIGHT);

        return propertyValue;
    }
}
