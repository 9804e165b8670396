/*
 * Holds four color values and a background for a display theme; the constructor sets all but
 * colorAmbientFake, which keeps its black default.
 */
package com.ralsania.wearchargingwidget;

import android.graphics.Color;

public class Theme {

    public int color = Color.TRANSPARENT;
    public int colorFake = Color.TRANSPARENT;
    public int colorAmbient = Color.TRANSPARENT;
    public int colorAmbientFake = Color.BLACK;
    public int background;

    public Theme(int color, int colorFake, int colorAmbient, int background) {
        this.color = color;
        this.colorFake = colorFake;
        this.colorAmbient = colorAmbient;
        this.background = background;
    }
}
