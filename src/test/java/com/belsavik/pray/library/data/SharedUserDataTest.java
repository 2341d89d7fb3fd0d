package com.belsavik.pray.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.belsavik.pray.library.PrayTestBase;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.model.Prayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

public class SharedUserDataTest extends PrayTestBase {

    @Test
    public void twelveOClockIsNoonOrMidnight() {
        Context context = RuntimeEnvironment.getApplication();
        SharedUserData data = SharedUserData.getInstance();
        assertEquals("11:55 am", data.addTimeOffset("12:10 pm", -15));
        assertEquals("12:30 pm", data.addTimeOffset("11:30 am", 60));
        assertEquals("11:55 pm", data.addTimeOffset("12:10 am", -15));
        assertEquals("12:10 am", data.addTimeOffset("11:50 pm", 20));
        assertEquals("12:30 pm", data.addTimeOffsetLocale("11:30 am", 60, context));
        assertEquals(750, data.getActualPrayerTimeInMinutes("12:30 pm"));
        assertEquals(30, data.getActualPrayerTimeInMinutes("12:30 am"));
        Calendar now = Calendar.getInstance();
        long untilHalfPastMidnight = data.getFutureTimeInMillis("12:30 am") / 60000;
        long nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        assertEquals(30, (untilHalfPastMidnight + nowMinutes) % 1440);

        // An alarm for 12:30 am goes off at half past midnight.
        data.mLocations.add(new PrayLocation());
        data.setAlarm(context, new Prayer("Isha", "12:30 am", false, 0, ""), 6, 0);
        Calendar at = Calendar.getInstance();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(data.mLocations.get(0).getAlarmsArray()[6]);
    }
}
