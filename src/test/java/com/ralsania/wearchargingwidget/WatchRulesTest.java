/*
 * Checks two plain helpers without any Android setup. scaleConvertor clamps a number into a range
 * and maps a percent onto a property range such as 18..255 and back. tools turns Calendar month
 * and weekday constants into zero-based name indexes.
 */
package com.ralsania.wearchargingwidget;

import static org.junit.Assert.assertEquals;

import com.ralsania.wearchargingwidget.framework.settings.scaleConvertor;
import com.ralsania.wearchargingwidget.framework.tools.tools;

import org.junit.Test;

import java.util.Calendar;

public class WatchRulesTest {

    @Test
    public void scaleConvertorClampsAndMapsPercentOntoBacklightRangeAndBack() {
        assertEquals(0, scaleConvertor.limitNumber(-5, 0, 100));
        assertEquals(42, scaleConvertor.limitNumber(42, 0, 100));
        assertEquals(100, scaleConvertor.limitNumber(150, 0, 100));
        assertEquals(18, scaleConvertor.getPropertyValue(0, 18, 255));
        // From 0% the result is the low end of the range. 50% gives 18 + 50 * 237 / 100 = 136.5,
        // which the helper has to round up to 137.
        assertEquals(137, scaleConvertor.getPropertyValue(50, 18, 255));
        assertEquals(255, scaleConvertor.getPropertyValue(100, 18, 255));
        assertEquals(0, scaleConvertor.getPercentValue(18, 18, 255));
        // Going back, (137 - 18) * 100 / 237 is about 50.2, so 50 comes out even though 137 was
        // itself rounded.
        assertEquals(50, scaleConvertor.getPercentValue(137, 18, 255));
        assertEquals(100, scaleConvertor.getPercentValue(255, 18, 255));
    }

    @Test
    public void calendarMonthsAndWeekdaysMapToNameIndexes() {
        int[] months = {Calendar.JANUARY, Calendar.FEBRUARY, Calendar.MARCH, Calendar.APRIL, Calendar.MAY,
                Calendar.JUNE, Calendar.JULY, Calendar.AUGUST, Calendar.SEPTEMBER, Calendar.OCTOBER,
                Calendar.NOVEMBER, Calendar.DECEMBER};
        for (int i = 0; i < months.length; i++)
            assertEquals(i, tools.getMonth(months[i]));
        // Calendar numbers weekdays 1 to 7 from Sunday, but the indexes run 0 to 6.
        int[] days = {Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
        for (int i = 0; i < days.length; i++)
            assertEquals(i, tools.getDayOfTheWeek(days[i]));
    }
}
