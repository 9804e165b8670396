/*
 * Holds shared string path constants, each beginning with /wcw_, plus two integer codes that tell
 * an int message type from a string one.
 */
package com.ralsania.wearchargingwidget;

public class Constants {

    // WCW constants
    public static final String ACTIVATED_PATH = "/wcw_activated";
    /**
     * This path differs from ACTIVATED_PATH only by its suffix, so matching paths by prefix would
     * confuse the two.
     */
    public static final String ACTIVATED_CONFIRMATION_PATH = "/wcw_activated_confirmation";
    public static final String OPEN_RECEIVED_PATH = "/wcw_open";
    public static final String CLOSE_RECEIVED_PATH = "/wcw_close";
    public static final String FULL_CHARGE_RECEIVED_PATH = "/wcw_fullCharge";
    public static final String THEME_RECEIVED_PATH = "/wcw_theme";
    public static final String ROTATION_CLOCK_RECEIVED_PATH = "/wcw_rotationClock";
    public static final String WEATHER_RECEIVED_PATH = "/wcw_weather";
    public static final String DATE_FORMAT_RECEIVED_PATH = "/wcw_date_format";
    public static final String TIME_FORMAT_RECEIVED_PATH = "/wcw_time_format";
    public static final String BRIGHTNESS_IN_DIM_MODE_RECEIVED_PATH = "/wcw_brightness_in_dim_mode";

    /**
     * The int and string message types are coded 0 and 1; they must stay distinct.
     */
    public static final int MESSAGE_TYPE_INT = 0;
    public static final int MESSAGE_TYPE_STRING = 1;

}
