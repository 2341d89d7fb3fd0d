/*
 * Checks SharedUserData's 12-hour clock arithmetic where times cross noon and midnight. It then
 * schedules one alarm through setAlarm and reads it back from the alarm service with the
 * PrayTestBase helpers.
 */
package com.belsavik.pray.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belsavik.pray.library.PrayTestBase;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.model.Prayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SharedUserDataTest extends PrayTestBase {

    @Test
    public void twelveOClockIsNoonOrMidnight() {
        Context context = RuntimeEnvironment.getApplication();
        SharedUserData data = SharedUserData.getInstance();
        // Each offset crosses the twelve o'clock hour. For example, 12:10 pm less 15 minutes
        // becomes 11:55 am, not 11:55 pm.
        assertEquals("11:55 am", data.addTimeOffset("12:10 pm", -15));
        assertEquals("12:30 pm", data.addTimeOffset("11:30 am", 60));
        assertEquals("11:55 pm", data.addTimeOffset("12:10 am", -15));
        assertEquals("12:10 am", data.addTimeOffset("11:50 pm", 20));
        assertEquals("12:30 pm", data.addTimeOffsetLocale("11:30 am", 60, context));
        assertEquals("01:05 pm", data.addTimeOffsetLocale("12:50 pm", 15, context));
        assertEquals("11:55 pm", data.addTimeOffsetLocale("12:05 am", -10, context));
        // 12:30 pm is 12*60 + 30 = 750 minutes, while 12:30 am counts its twelve as hour zero,
        // giving 30.
        assertEquals(750, data.getActualPrayerTimeInMinutes("12:30 pm"));
        assertEquals(30, data.getActualPrayerTimeInMinutes("12:30 am"));
        long nowMinutes = minuteOfDay(System.currentTimeMillis());
        long untilHalfPastMidnight = data.getFutureTimeInMillis("12:30 am") / 60000;
        // Whatever the current time, the minutes until the target plus the minutes now, modulo
        // 1440, land on 30.
        assertEquals(30, (untilHalfPastMidnight + nowMinutes) % 1440);

        // An alarm for 12:30 am goes off at half past midnight.
        data.mLocations.add(new PrayLocation());
        data.setAlarm(context, new Prayer("Isha", "12:30 am", false, 0, ""), 6, 0);
        assertEquals(30, minuteOfDay(alarm(context, 6).triggerAtTime));
        assertTrue(data.mLocations.get(0).getAlarmsArray()[6]);
    }
}
