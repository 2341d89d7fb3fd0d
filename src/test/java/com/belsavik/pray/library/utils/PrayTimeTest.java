package com.belsavik.pray.library.utils;

import static com.belsavik.pray.library.PrayTestBase.minutes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class PrayTimeTest {

    private static final Calendar JUNE_21 = new GregorianCalendar(2024, Calendar.JUNE, 21);

    private static ArrayList<String> times(int method, int juristic, int highLats, double lat, double lng, double tz) {
        PrayTime prayTime = new PrayTime();
        prayTime.setTimeFormat(PrayTime.Time12);
        prayTime.setCalcMethod(method);
        prayTime.setAsrJuristic(juristic);
        prayTime.setAdjustHighLats(highLats);
        prayTime.tune(new int[8]);
        return prayTime.getPrayerTimes(JUNE_21, lat, lng, tz);
    }

    private static void assertNear(List<String> expected, List<String> actual) {
        assertEquals(8, actual.size());
        for (int i = 0; i < 8; i++) {
            assertEquals(8, actual.get(i).length());
            assertTrue(expected.get(i) + " vs " + actual.get(i), Math.abs(minutes(expected.get(i)) - minutes(actual.get(i))) <= 2);
        }
    }

    /**
     * Expected times were worked out independently with the NOAA solar calculator equations
     * (Meeus series for declination and equation of time, not the Almanac series PrayTime uses)
     * with the methods' angles: Makkah (Umm al-Qura) Fajr 18.5, Isha 90 minutes after Maghrib,
     * Shafii Asr; Karachi Fajr and Isha 18, Hanafi Asr. Qiyam is Fajr less a third of the night
     * from sunset.
     */
    @Test
    public void makkahAndKarachiMatchIndependentSolarCalculation() {
        assertNear(List.of("01:10 am", "04:11 am", "05:39 am", "12:23 pm", "03:42 pm", "07:06 pm", "07:06 pm", "08:36 pm"),
                times(PrayTime.Makkah, PrayTime.Shafii, PrayTime.AngleBased, 21.4225, 39.8262, 3));
        assertNear(List.of("01:18 am", "04:14 am", "05:43 am", "12:34 pm", "05:17 pm", "07:24 pm", "07:24 pm", "08:54 pm"),
                times(PrayTime.Karachi, PrayTime.Hanafi, PrayTime.AngleBased, 24.8607, 67.0011, 5));
    }

    /**
     * In London at midsummer the sun stays above 15 degrees below the horizon all night, so the
     * MWL angles (Fajr 18, Isha 17) are never reached. AngleBased then puts Fajr 18/60 of the
     * night before sunrise (04:43 - 132 min) and Isha 17/60 after sunset (21:22 + 125 min);
     * sunrise and sunset from the NOAA equations.
     */
    @Test
    public void highLatitudeRuleGivesFajrAndIshaInSummer() {
        ArrayList<String> none = times(PrayTime.MWL, PrayTime.Shafii, PrayTime.None, 51.5074, -0.1278, 1);
        assertEquals("-----", none.get(1));
        assertEquals("-----", none.get(7));
        assertNear(List.of("12:48 am", "02:31 am", "04:43 am", "01:02 pm", "05:25 pm", "09:22 pm", "09:22 pm", "11:27 pm"),
                times(PrayTime.MWL, PrayTime.Shafii, PrayTime.AngleBased, 51.5074, -0.1278, 1));
    }
}
