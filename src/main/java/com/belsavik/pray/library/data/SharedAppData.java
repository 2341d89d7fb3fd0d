/*
 * Holds the date and prayer-time state for one PrayLocation, copying the calculation settings from
 * SharedUserData at construction and the coordinates and GMT offset from the location's city.
 * calculateDates has to run first, because it fills the Gregorian fields and the Hijri date that
 * getTimeToRamadan, getSehrIftaar and calculateISODates read. getPrayerTimes rebuilds
 * prayerTimingsList from PrayTime output: it drops Sunset, applies the 90-minute options, and
 * attaches the location's offsets and sounds to each prayer. getSehrIftaar pairs raw day times
 * from the static getDayPrayerTimes with the adjustments in that list.
 */
package com.belsavik.pray.library.data;

import android.content.Context;
import android.util.Log;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.model.Event;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.model.Prayer;
import com.belsavik.pray.library.model.SehrIftaarEvent;
import com.belsavik.pray.library.utils.PrayTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;

public class SharedAppData {
    /**
     * Starts at 0; calculateDates sets it to 1, 2 or 3 only while the Hijri month is 9.
     */
    public int currentRamadanAshra;
    public int juristic, calculationMethod;
    public boolean dayLightSavings;
    public double latitude;
    public double longitude;
    public double gmt;
    public int currentPrayer;
    /**
     * mDayOfWeek is zero-based, with Sunday as 0, because Calendar.DAY_OF_WEEK counts Sunday as 1.
     */
    public int mDayOfMonth;
    public int mDayOfWeek;
    public int mMonth;
    public int mYear;
    public int hourOfDay;
    public int minuteOfHour;
    public int secondOfMinute;
    public boolean isLocationSet;
    public DateTime hijriDate;
    public ArrayList<Prayer> prayerTimingsList;
    private PrayLocation location;
    /**
     * 24 × 60 × 60 × 1000 = 86400000, one day in milliseconds.
     */
    private final long dayTimeInMillis = 86400000;

    /**
     * The settings are copied once, so getPrayerTimes uses the values from construction time.
     * getDayPrayerTimes reads SharedUserData directly each call.
     */
    public SharedAppData(PrayLocation location) {
        SharedUserData userData = SharedUserData.getInstance();
        juristic = userData.juristic;
        calculationMethod = userData.calculationMethod;
        dayLightSavings = userData.dayLightSavings;
        isLocationSet = userData.isLocationSet;
        // The location must have a city with a position, or construction fails.
        latitude = location.getCity().getPosition().latitude;
        longitude = location.getCity().getPosition().longitude;
        gmt = location.getCity().getGmt();
        currentRamadanAshra = 0;
        this.location = location;
        prayerTimingsList = new ArrayList<Prayer>();
    }

    public void calculateDates() {
        Calendar cal = Calendar.getInstance();
        mDayOfMonth = cal.get(Calendar.DATE);
        mDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        mMonth = cal.get(Calendar.MONTH);
        mYear = cal.get(Calendar.YEAR);
        hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = cal.get(Calendar.MINUTE);
        secondOfMinute = cal.get(Calendar.SECOND);
        Calendar offsetCalendar = Calendar.getInstance();
        // dateOffset moves the day that is converted to Hijri; with an offset of 1, the Hijri date
        // is the one for tomorrow at the same time of day.
        offsetCalendar.add(Calendar.DATE, SharedUserData.getInstance().dateOffset);
        // The fields are read in the default time zone; withChronology keeps the same instant and
        // expresses it in the Islamic calendar.
        DateTime hijriDate = new DateTime((offsetCalendar.get(Calendar.YEAR)), offsetCalendar.get(Calendar.MONTH) + 1, offsetCalendar.get(Calendar.DAY_OF_MONTH), offsetCalendar.get(Calendar.HOUR_OF_DAY), offsetCalendar.get(Calendar.MINUTE), offsetCalendar.get(Calendar.SECOND));
        this.hijriDate = hijriDate.withChronology(IslamicChronology.getInstance());
        // In month 9, days 1–10 give 1, days 11–20 give 2 and days 21–30 give 3, so day 15 gives
        // 2; in any other month the value is left unchanged.
        if (this.hijriDate.getMonthOfYear() == 9) {
            if (this.hijriDate.getDayOfMonth() <= 10) {
                currentRamadanAshra = 1;
            } else if (this.hijriDate.getDayOfMonth() > 10 && this.hijriDate.getDayOfMonth() <= 20) {
                currentRamadanAshra = 2;
            } else if (this.hijriDate.getDayOfMonth() > 20 && this.hijriDate.getDayOfMonth() <= 30) {
                currentRamadanAshra = 3;
            }
        }
    }

    /**
     * Needs hijriDate from calculateDates. After month 9 it counts to next year's start; up to and
     * including month 9 it uses the current year, so during month 9 it measures from a start that
     * has already been reached.
     */
    public long getTimeToRamadan() {
        int year = hijriDate.getYear();
        if (hijriDate.getMonthOfYear() > 9) {
            year = hijriDate.getYear() + 1;
        }
        // Midnight of 1 Ramadan is moved back by dateOffset, undoing the shift calculateDates
        // applied. The result is in milliseconds, so a start two days ahead returns 172800000.
        DateTime ramadanStart = new DateTime(year, 9, 1, 0, 0, IslamicChronology.getInstance());
        Calendar cal = ramadanStart.toCalendar(Locale.getDefault());
        cal.add(Calendar.DATE, -SharedUserData.getInstance().dateOffset);
        long myTimeInMillis = cal.getTimeInMillis();
        long nowTimeInMillis = (new Date()).getTime();
        return (myTimeInMillis - nowTimeInMillis);
    }

    /**
     * Builds 60 events, a sehr and an iftaar for each of days 1 to 30 of month 9 in the same
     * target year that getTimeToRamadan picks.
     */
    public ArrayList<SehrIftaarEvent> getSehrIftaar(Context context) {
        ArrayList<SehrIftaarEvent> arrayList = new ArrayList<SehrIftaarEvent>();
        int year = hijriDate.getYear();
        if (hijriDate.getMonthOfYear() > 9) {
            year = hijriDate.getYear() + 1;
        }
        // Day i's labels begin with the character i - 1 places after 'a'.
        char startCharacter = 'a';
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEEE, MMM d,yyyy", Locale.getDefault());
        for (int i = 1; i <= 30; i++) {
            DateTime ramadanDay = new DateTime(year, 9, i, 0, 0, IslamicChronology.getInstance());
            Calendar cal = ramadanDay.toCalendar(Locale.getDefault());
            // calculateDates adds dateOffset to today for the Hijri date, so this goes back as many.
            cal.add(Calendar.DATE, -SharedUserData.getInstance().dateOffset);
            String dateString = dateFormat.format(cal.getTime());
            // dayList is PrayTime's raw list, which still contains Sunset; raw entries 1 and 5 are
            // paired here with the adjustments of prayerTimingsList entries 1 and 5.
            ArrayList<String> dayList = SharedAppData.getDayPrayerTimes(context, latitude, longitude, gmt, cal);
            // Each pass refills prayerTimingsList for today, and only its adjustments are used
            // here. The raw day times carry none of the 90-minute rules that getPrayerTimes
            // applies.
            getPrayerTimes(context);
            String sehrTime = SharedUserData.getInstance().addTimeOffsetLocale(dayList.get(1), prayerTimingsList.get(1).getAdjustmentTime(), context);
            // The description is the ninth islamic_months name, the day and the Hijri year, then
            // on a new line the Gregorian date, such as "<month> 5,<year>" followed by the weekday
            // date; the year argument is year + i.
            SehrIftaarEvent sehrEvent = new SehrIftaarEvent(startCharacter + context.getString(R.string.sehr), sehrTime, year + i, context.getResources().getStringArray(R.array.islamic_months)[8] + " " + new Formatter(Locale.getDefault()).format("%d", i).toString() + "," + new Formatter(Locale.getDefault()).format("%d", year).toString() + "\n" + dateString);
            String iftaarTime = SharedUserData.getInstance().addTimeOffsetLocale(dayList.get(5), prayerTimingsList.get(5).getAdjustmentTime(), context);
            SehrIftaarEvent iftaarEvent = new SehrIftaarEvent(startCharacter + context.getString(R.string.iftaar), iftaarTime, year + i, context.getResources().getStringArray(R.array.islamic_months)[8] + " " + new Formatter(Locale.getDefault()).format("%d", i).toString() + "," + new Formatter(Locale.getDefault()).format("%d", year).toString() + "\n" + dateString);
            arrayList.add(sehrEvent);
            arrayList.add(iftaarEvent);
            startCharacter++;
        }

        return arrayList;
    }

    /**
     * Static helper. Method and juristic come from SharedUserData, not from the arguments, so only
     * the place, its timezone and the day vary. Times come in 12-hour form, with Sunset included.
     */
    public static ArrayList<String> getDayPrayerTimes(Context context, double latitude, double longitude, double timezone, Calendar cal) {
        PrayTime prayers = new PrayTime();
        double lat = latitude;
        double lng = longitude;
        Log.d("TAG", "location.getLatitude() = " + lat);
        Log.d("TAG", "location.getLongitude() = " + lng);


        prayers.setTimeFormat(prayers.Time12);
        prayers.setCalcMethod(SharedUserData.getInstance().calculationMethod);
        prayers.setAsrJuristic(SharedUserData.getInstance().juristic);
        prayers.setAdjustHighLats(prayers.AngleBased);
        // All eight tune values are zero, so PrayTime applies no per-time tuning.
        int[] offsets = {0, 0, 0, 0, 0, 0, 0, 0};
        prayers.tune(offsets);

        ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, lat, lng, timezone);
        return prayerTimes;
    }

    /**
     * Refreshes the Gregorian fields but reads hijriDate as it is, so calculateDates must have
     * run. It produces six events per year, starting with the current Hijri year, and years of 0
     * gives an empty list.
     */
    public ArrayList<Event> calculateISODates(Context context, int years) {
        ArrayList<Event> arrayList = new ArrayList<Event>();
        Calendar cal = Calendar.getInstance();
        mDayOfMonth = cal.get(Calendar.DATE);
        mDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        mMonth = cal.get(Calendar.MONTH);
        mYear = cal.get(Calendar.YEAR);
        hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = cal.get(Calendar.MINUTE);
        secondOfMinute = cal.get(Calendar.SECOND);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d,yyyy", Locale.getDefault());
        int year = hijriDate.getYear();
        char startCharacter = 'a';
        for (int i = 0; i < years; i++) {
            // Each date carries the current hour and minute, so the formatted Gregorian day is the
            // one at that time of day, dateOffset days back as in getSehrIftaar.
            DateTime myDate = new DateTime(year + i, 1, 1, hourOfDay, minuteOfHour, IslamicChronology.getInstance()).minusDays(SharedUserData.getInstance().dateOffset);
            Calendar newYearCalendar = myDate.toCalendar(Locale.getDefault());
            // Each event is labelled with its prefix and the localized string and dated in "MMM
            // d,yyyy" form, with year + i passed as its year.
            Event event = new Event(startCharacter + context.getString(R.string.new_year), dateFormat.format(new Date(newYearCalendar.getTimeInMillis())), year + i);
            myDate = new DateTime(year + i, 1, 10, hourOfDay, minuteOfHour, IslamicChronology.getInstance()).minusDays(SharedUserData.getInstance().dateOffset);
            Calendar ashooraCalendar = myDate.toCalendar(Locale.getDefault());
            Event event1 = new Event(startCharacter + context.getString(R.string.ashoora), dateFormat.format(new Date(ashooraCalendar.getTimeInMillis())), year + i);
            myDate = new DateTime(year + i, 9, 1, hourOfDay, minuteOfHour, IslamicChronology.getInstance()).minusDays(SharedUserData.getInstance().dateOffset);
            Calendar ramadanCalendar = myDate.toCalendar(Locale.getDefault());
            Event event2 = new Event(startCharacter + context.getString(R.string.ramadan), dateFormat.format(new Date(ramadanCalendar.getTimeInMillis())), year + i);
            myDate = new DateTime(year + i, 10, 1, hourOfDay, minuteOfHour, IslamicChronology.getInstance()).minusDays(SharedUserData.getInstance().dateOffset);
            Calendar eidFitrCalendar = myDate.toCalendar(Locale.getDefault());
            Event event3 = new Event(startCharacter + context.getString(R.string.eid_ul_fitr), dateFormat.format(new Date(eidFitrCalendar.getTimeInMillis())), year + i);
            myDate = new DateTime((year + i), 12, 9, hourOfDay, minuteOfHour, IslamicChronology.getInstance()).minusDays(SharedUserData.getInstance().dateOffset);
            Calendar arafahDayCalendar = myDate.toCalendar(Locale.getDefault());
            Event event4 = new Event(startCharacter + context.getString(R.string.arafah), dateFormat.format(new Date(arafahDayCalendar.getTimeInMillis())), year + i);
            myDate = new DateTime((year + i), 12, 10, hourOfDay, minuteOfHour, IslamicChronology.getInstance()).minusDays(SharedUserData.getInstance().dateOffset);
            Calendar eidAdhaCalendar = myDate.toCalendar(Locale.getDefault());
            Event event5 = new Event(startCharacter + context.getString(R.string.eid_ul_adha), dateFormat.format(new Date(eidAdhaCalendar.getTimeInMillis())), year + i);

            arrayList.add(event);
            arrayList.add(event1);
            arrayList.add(event2);
            arrayList.add(event3);
            arrayList.add(event4);
            arrayList.add(event5);
            // As in getSehrIftaar, year i's labels begin with the character i places after 'a'.
            startCharacter++;
        }
        return arrayList;
    }


    /**
     * Computes for today moved forward by dateOffset, using the calculation method, juristic and
     * coordinates copied at construction.
     */
    public void getPrayerTimes(Context context) {
        PrayTime prayers = new PrayTime();
        Date myDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(myDate);
        cal.add(Calendar.DATE, SharedUserData.getInstance().dateOffset);
        double lat = latitude;
        double lng = longitude;
        Log.d("TAG", "location.getLatitude() = " + lat);
        Log.d("TAG", "location.getLongitude() = " + lng);


        double timezone = gmt;

        prayers.setTimeFormat(prayers.Time12);
        prayers.setCalcMethod(calculationMethod);
        prayers.setAsrJuristic(juristic);
        prayers.setAdjustHighLats(prayers.AngleBased);
        int[] offsets = {0, 0, 0, 0, 0, 0, 0, 0};
        prayers.tune(offsets);

        ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, lat, lng, timezone);
        ArrayList<String> prayerNames = prayers.getTimeNames();
        String[] prayerTitles = context.getResources().getStringArray(R.array.prayer_names);
        // Clearing makes repeated calls replace the list. Because Sunset is skipped, dataIndex
        // falls behind i after that entry, and dataIndex indexes both prayer_names and the
        // location arrays.
        prayerTimingsList.clear();
        int dataIndex = 0;
        for (int i = 0; i < prayerTimes.size(); i++) {
            if (!prayerNames.get(i).equalsIgnoreCase("Sunset")) {

                System.out.println(prayerNames.get(i) + " - " + prayerTimes.get(i));
                Prayer prayer = new Prayer();
                prayer.setPrayerName(prayerTitles[dataIndex]);
                String prayerTime = prayerTimes.get(i);
                // With the Qiyam option, entry 0 becomes raw entry 1 minus 90; when the Fajr
                // option is also on, it becomes raw entry 2 minus 180, which stays 90 before the
                // derived entry 1 (raw entry 2 minus 90).
                if (dataIndex == 0) {
                    if (SharedUserData.getInstance().isQiyam90BeforeFajr) {
                        if (SharedUserData.getInstance().isFajr90BeforeSunrise) {
                            prayerTime = SharedUserData.getInstance().addTimeOffset(prayerTimes.get(2), -180);
                        } else {
                            prayerTime = SharedUserData.getInstance().addTimeOffset(prayerTimes.get(1), -90);
                        }
                    }
                }
                if (dataIndex == 1) {
                    if (SharedUserData.getInstance().isFajr90BeforeSunrise) {
                        prayerTime = SharedUserData.getInstance().addTimeOffset(prayerTimes.get(2), -90);
                    }
                }
                // With the Isha option, entry 6 is raw entry 5 plus 90.
                if (dataIndex == 6) {
                    if (SharedUserData.getInstance().isIsha90AfterMaghrib) {
                        prayerTime = SharedUserData.getInstance().addTimeOffset(prayerTimes.get(5), 90);
                    }
                }
                prayer.setPrayerTime(prayerTime);
                // Each location array needs at least as many entries as there are non-Sunset
                // times, since all of them are read at dataIndex.
                prayer.setAdjustmentTime(location.offsets[dataIndex]);
                prayer.setAdhanFile(location.externalSound[dataIndex]);
                prayer.setInternalAdhanFile(location.internalSound[dataIndex]);
                prayer.setExternalFile(location.isExternalFile[dataIndex]);
                prayerTimingsList.add(prayer);
                dataIndex++;
            }

        }


    }

}
