package com.ralsania.wearchargingwidget.framework.settings;

/**
 * Converts between a 0-100 % setting and a property's own min..max range.
 */
public class scaleConvertor {

    public static int limitNumber(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Maps 0-100 % onto min..max; 50 % of 18..255 gives 137.
     */
    public static int getPropertyValue(int percent, int min, int max) {
        // Nothing is clamped: a percent outside 0-100 gives a value outside min..max.
        return min + Math.round(percent * (max - min) / 100f);
    }

    /**
     * Maps a value of min..max back to 0-100 %.
     */
    public static int getPercentValue(int value, int min, int max) {
        // 137 of 18..255 gives 50 again, since 119 * 100 / 237 = 50.2.
        return Math.round((value - min) * 100f / (max - min));
    }
}
