/*
 * Works out SharedAppData for Karachi directly, without any screen. One test computes the seven
 * prayer times under several combinations of the three 90-minute flags. The other checks the Hijri
 * date with a one-day correction, two years of events, and the Ramadan timetable. The flags and
 * the correction are set on the SharedUserData singleton, which setUp clears before each test.
 */
package com.belsavik.pray.library.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belsavik.pray.library.PrayTestBase;
import com.belsavik.pray.library.R;
import com.belsavik.pray.library.model.Event;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SharedAppDataTest extends PrayTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Minutes of the day of each of the seven prayers, with the given 90-minute rules. */
    private int[] times(boolean qiyam, boolean fajr, boolean isha) {
        // The flags are set before prayerTimes builds a new SharedAppData, so each call to times
        // reflects these flags.
        SharedUserData.getInstance().isQiyam90BeforeFajr = qiyam;
        SharedUserData.getInstance().isFajr90BeforeSunrise = fajr;
        SharedUserData.getInstance().isIsha90AfterMaghrib = isha;
        // Each call adds Karachi to mLocations again; only the returned location is used.
        SharedAppData appData = prayerTimes(addLocation("Pakistan", "Karachi"));
        int[] minutes = new int[appData.prayerTimingsList.size()];
        for (int i = 0; i < minutes.length; i++) {
            // minutes reads "hh:mm am" by fixed positions, so the hour must have two digits. For
            // example, "05:12 pm" gives 5 % 12 * 60 + 720 + 12 = 1032, and "12:30 am" gives 0 + 0
            // + 30 = 30.
            minutes[i] = minutes(appData.prayerTimingsList.get(i).getPrayerTime());
            // The prayers must appear in the order of the prayer_names array.
            assertEquals(context.getResources().getStringArray(R.array.prayer_names)[i],
                    appData.prayerTimingsList.get(i).getPrayerName());
        }
        return minutes;
    }

    @Test
    public void sevenPrayersWithTheNinetyMinuteRules() {
        int[] plain = times(false, false, false);
        assertEquals(7, plain.length);
        // Without the rules, the seven times strictly increase through one day.
        for (int i = 1; i < 7; i++) {
            assertTrue(plain[i - 1] < plain[i]);
        }
        int[] qiyam = times(true, false, false);
        // The qiyam rule puts time 0 exactly 90 minutes before time 1: with plain[1] at 300,
        // qiyam[0] is 210.
        assertEquals(plain[1] - 90, qiyam[0]);
        int[] fajr = times(true, true, false);
        // With the fajr rule, time 1 becomes time 2 minus 90, and the qiyam rule then counts from
        // the moved time, giving time 2 minus 180.
        assertEquals(plain[2] - 90, fajr[1]);
        assertEquals(plain[2] - 180, fajr[0]);
        int[] isha = times(false, false, true);
        // The isha rule sets time 6 to time 5 plus 90 and leaves times 1 to 5 unchanged.
        assertEquals(plain[5] + 90, isha[6]);
        assertArrayEquals(new int[] {plain[1], plain[2], plain[3], plain[4], plain[5]},
                new int[] {isha[1], isha[2], isha[3], isha[4], isha[5]});
    }

    @Test
    public void hijriDateAndTheEventsOfEachYear() throws Exception {
        SharedAppData appData = prayerTimes(addLocation("Pakistan", "Karachi"));
        DateTime today = appData.hijriDate;
        // The Hijri correction moves the date by whole days.
        SharedUserData.getInstance().dateOffset = 1;
        appData.calculateDates();
        assertEquals(today.plusDays(1).toLocalDate(), appData.hijriDate.toLocalDate());

        appData.hijriDate = new DateTime(1446, 1, 1, 12, 0, IslamicChronology.getInstance());
        // Starting from 1 Muharram 1446, an argument of 2 yields two years of six events each, 12
        // in all.
        ArrayList<Event> events = appData.calculateISODates(context, 2);
        assertEquals(12, events.size());
        String[] names = {context.getString(R.string.new_year), context.getString(R.string.ashoora),
                context.getString(R.string.ramadan), context.getString(R.string.eid_ul_fitr),
                context.getString(R.string.arafah), context.getString(R.string.eid_ul_adha)};
        for (int i = 0; i < 12; i++) {
            // The first character groups each year's events under its header.
            assertEquals((i < 6 ? "a" : "b") + names[i % 6], events.get(i).getTitle());
            // i / 6 is 0 for the first six events and 1 for the next six, giving the years 1446
            // and 1447.
            assertEquals(1446 + i / 6, events.get(i).getYear());
        }
        // 1 Ramadan 1446 began on 1 March 2025 and 10 Dhul Hijjah 1446 fell on 6 June 2025.
        SimpleDateFormat format = new SimpleDateFormat("MMM d,yyyy", Locale.getDefault());
        // Both differences are in milliseconds and must be within one day (86400000 ms), because
        // the correction of 1 is still in effect.
        long ramadan = format.parse(events.get(2).getDate()).getTime() - format.parse("Mar 1,2025").getTime();
        long eidAdha = format.parse(events.get(5).getDate()).getTime() - format.parse("Jun 6,2025").getTime();
        assertTrue(events.get(2).getDate(), Math.abs(ramadan) <= 86400000L);
        assertTrue(events.get(5).getDate(), Math.abs(eidAdha) <= 86400000L);
        // The correction that moves the Hijri date a day on moves 1 Ramadan a day back, in the
        // events and in the Sehr/Iftaar timetable alike.
        String ramadanDay = format.format(new DateTime(1446, 9, 1, 12, 0, IslamicChronology.getInstance()).minusDays(1).toDate());
        assertEquals(ramadanDay, events.get(2).getDate());
        String sehrDay = appData.getSehrIftaar(context).get(0).getRamadanDate();
        // The first timetable row's date must end with ", " followed by that same day.
        assertTrue(sehrDay, sehrDay.endsWith(", " + ramadanDay));
    }
}
