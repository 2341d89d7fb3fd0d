/*
 * Holds the app's user settings in one shared object created on first use, and supplies the time
 * arithmetic and alarm scheduling built on them. Prayer times arrive as fixed-position "hh:mm
 * am/pm" strings. The parsing methods turn them into minutes or milliseconds since midnight and
 * compare them with the device clock to pick the current period, the current prayer index and
 * countdown text. setAlarm and cancelNotification act as a pair on the same per-location alarm
 * flag and on a broadcast to PrayerAlarmReciever whose request code comes from generateAlarmID, so
 * a cancel matches the alarm that a set registered.
 */
package com.belsavik.pray.library.data;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.model.City;
import com.belsavik.pray.library.model.Country;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.model.Prayer;
import com.belsavik.pray.library.recievers.PrayerAlarmReciever;
import com.belsavik.pray.library.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class SharedUserData {

    /**
     * Filled by getInstance on its first call and returned unchanged on later calls.
     */
    public static SharedUserData instance;
    public Country country;
    public City city;
    public int juristic;
    public int calculationMethod;
    public int seharOffset;
    public boolean isFajr90BeforeSunrise;
    public boolean isIsha90AfterMaghrib;
    public boolean isQiyam90BeforeFajr;
    public boolean dayLightSavings;
    public boolean anyAlarmSet;
    public boolean isLocationSet;
    public int dateOffset;
    public boolean isFirstCreation;
    public boolean showOnGoing;
    /**
     * Indexed by cityID in setAlarm and cancelNotification; each entry holds alarm flags and sound
     * arrays indexed by alarmID.
     */
    public ArrayList<PrayLocation> mLocations;
    public int qiblaDial;
    public int qiblaNeedle;
    public boolean showMapOnQibla;
    /**
     * Starts true and is not touched by firstCreation, so resetting the defaults does not
     * re-enable it once it has been set to false.
     */
    private boolean showRateDialog = true;
    /**
     * Equals 24 * 60 * 60 * 1000, and getFutureTimeInMillis uses it to wrap a time that has
     * already passed today into tomorrow.
     */
    private final long dayTimeInMillis = 86400000;

    private SharedUserData() {

    }

    /**
     * Defaults are applied only when the object is first created, so later calls keep whatever
     * values callers have stored.
     */
    public static SharedUserData getInstance() {
        if (instance == null) {
            instance = new SharedUserData();
            instance.firstCreation();
        }
        return instance;
    }

    /**
     * Assigns only the fields listed here; flags such as showOnGoing or the qibla values keep
     * their current values, which are false or 0 on a fresh object.
     */
    public void firstCreation() {
        isFirstCreation = true;
        country = new Country();
        city = new City();
        juristic = 1;
        calculationMethod = 2;
        seharOffset = 0;
        dayLightSavings = false;
        anyAlarmSet = false;
        isLocationSet = false;
        dateOffset = 0;
        mLocations = new ArrayList<>();
    }

    public void setShowRateDialog(boolean showRateDialog) {
        this.showRateDialog = showRateDialog;
    }

    public boolean isShowRateDialog() {
        return this.showRateDialog;
    }

    /**
     * Input must be "hh:mm am/pm" with hours at characters 0-1, minutes at 3-4 and the period from
     * 6. For example, "05:10 am" + 15 gives "05:25 am", "01:30 pm" + 10 gives "01:40 pm", and
     * "11:30 am" + 60 gives "12:30 pm".
     */
    public String addTimeOffset(String actualTime, int offsetInMins) {
        long hours = Long.parseLong(actualTime.substring(0, 2));
        long minutes = Long.parseLong(actualTime.substring(3, 5));
        long calculatedMinutes;
        String timePeriod;
        if (actualTime.substring(6).equalsIgnoreCase("pm")) {
            // hours % 12 maps "12" to 0 before 12 is added, so "12:30 pm" becomes 750 and "01:30
            // pm" becomes 810.
            calculatedMinutes = (hours % 12 + 12) * 60 + minutes;
        } else {
            if (hours == 12) {
                hours = 0;
            }
            calculatedMinutes = hours * 60 + minutes;
        }
        calculatedMinutes += offsetInMins;
        // A negative offset that crosses midnight wraps back by one day: "12:10 am" - 20 gives
        // -10, then 1430, which prints as "11:50 pm".
        if (calculatedMinutes < 0) {
            calculatedMinutes += 1440;
        }
        // The % 24 wraps forward past midnight: 1430 + 20 = 1450 gives hour 24 % 24 = 0, printed
        // as "12:10 am".
        hours = calculatedMinutes / 60 % 24;
        minutes = calculatedMinutes % 60;
        // Converts back to 12-hour form: hours 13-23 drop by 12 as pm, 12 stays as pm, and 0
        // becomes 12 am.
        if (hours > 12) {
            hours -= 12;
            timePeriod = "pm";
        } else if (hours == 12) {
            timePeriod = "pm";
        } else {
            if (hours == 0) hours = 12;
            timePeriod = "am";
        }
        // The zero padding keeps the fixed "hh:mm am/pm" layout, which setAlarm relies on when it
        // re-parses this result by position.
        String preHourString = "";
        if (hours < 10) {
            preHourString = "0";
        }
        String preMinuteString = "";
        if (minutes < 10) {
            preMinuteString = "0";
        }
        return preHourString + hours + ":" + preMinuteString + minutes + " " + timePeriod;
    }

    /**
     * Uses the same arithmetic as addTimeOffset, but formats the digits with the default locale
     * and appends the am/pm text from string resources. This code adds no separator before that
     * text, so the result does not follow the fixed layout the parsing methods expect.
     */
    public String addTimeOffsetLocale(String actualTime, int offsetInMins, Context c) {
        long hours = Long.parseLong(actualTime.substring(0, 2));
        long minutes = Long.parseLong(actualTime.substring(3, 5));
        long calculatedMinutes;
        String timePeriod;
        if (actualTime.substring(6).equalsIgnoreCase("pm")) {
            calculatedMinutes = (hours % 12 + 12) * 60 + minutes;
        } else {
            if (hours == 12) {
                hours = 0;
            }
            calculatedMinutes = hours * 60 + minutes;
        }
        calculatedMinutes += offsetInMins;
        if (calculatedMinutes < 0) {
            calculatedMinutes += 1440;
        }
        hours = calculatedMinutes / 60 % 24;
        minutes = calculatedMinutes % 60;
        if (hours > 12) {
            hours -= 12;
            timePeriod = "pm";
        } else if (hours == 12) {
            timePeriod = "pm";
        } else {
            if (hours == 0) hours = 12;
            timePeriod = "am";
        }
        String mTime = new Formatter(Locale.getDefault()).format("%02d", hours).toString();
        mTime += ":" + new Formatter(Locale.getDefault()).format("%02d", minutes).toString();
        if (timePeriod.endsWith("am")) {
            mTime += c.getString(R.string.am);
        } else {
            mTime += c.getString(R.string.pm);
        }
        return mTime;
    }

    /**
     * Needs at least six entries. Indices 1, 3 and 5 bound the day, evening and night periods.
     */
    public int getCurrentTimePeriod(ArrayList<Prayer> prayerTimingsList) {
        long fajrTime, asrTime, ishaTime, currentTime;
        fajrTime = getActualPrayerTimeInMinutes(prayerTimingsList.get(1).getPrayerTime());
        asrTime = getActualPrayerTimeInMinutes(prayerTimingsList.get(3).getPrayerTime());
        ishaTime = getActualPrayerTimeInMinutes(prayerTimingsList.get(5).getPrayerTime());
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, on the same scale as getActualPrayerTimeInMinutes; seconds are
        // ignored.
        currentTime = (now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE);
        // Day is [index 1, index 3) and evening is [index 3, index 5); with the times in
        // increasing order, anything before index 1 or from index 5 on counts as night.
        if (currentTime >= fajrTime && currentTime < asrTime) {
            return Utils.TIME_PERIOD_DAY;
        } else if (currentTime >= asrTime && currentTime < ishaTime) {
            return Utils.TIME_PERIOD_EVENING;
        } else {
            if (currentTime < ishaTime && currentTime >= fajrTime) {
                return Utils.TIME_PERIOD_DAY;
            } else {
                return Utils.TIME_PERIOD_NIGHT;
            }
        }
    }

    /**
     * Needs seven entries. Returns the index treated as current, where an entry becomes current 30
     * minutes before its own time.
     */
    public int getCurrentNowTimePrayer(ArrayList<Prayer> prayerTimingsList) {
        long seharTime, fajrTime, sunRiseTime, duhrTime, asrTime, magribTime, ishaTime, currentTime;
        int offset = 30;
        seharTime = getActualPrayerTimeInMinutes(prayerTimingsList.get(0).getPrayerTime());
        fajrTime = getActualPrayerTimeInMinutes(prayerTimingsList.get(1).getPrayerTime());
        sunRiseTime = getActualPrayerTimeInMinutes(prayerTimingsList.get(2).getPrayerTime());
        duhrTime = getActualPrayerTimeInMinutes(prayerTimingsList.get(3).getPrayerTime());
        asrTime = getActualPrayerTimeInMinutes(prayerTimingsList.get(4).getPrayerTime());
        magribTime = getActualPrayerTimeInMinutes(prayerTimingsList.get(5).getPrayerTime());
        ishaTime = getActualPrayerTimeInMinutes(prayerTimingsList.get(6).getPrayerTime());
        Calendar now = Calendar.getInstance();
        currentTime = (now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE);
        // Each remaining time is the minutes from now to that entry today, with no wrap, so it is
        // negative once the time has passed.
        ArrayList<PrayerCountdown> mList = new ArrayList<>();
        mList.add(new PrayerCountdown(0, seharTime - currentTime));
        mList.add(new PrayerCountdown(1, fajrTime - currentTime));
        mList.add(new PrayerCountdown(2, sunRiseTime - currentTime));
        mList.add(new PrayerCountdown(3, duhrTime - currentTime));
        mList.add(new PrayerCountdown(4, asrTime - currentTime));
        mList.add(new PrayerCountdown(5, magribTime - currentTime));
        mList.add(new PrayerCountdown(6, ishaTime - currentTime));
        // This branch applies when more than 30 minutes remain until index 1. In that case index 0
        // is current if it lies within 75 minutes (2.5 * 30) or has already passed, or if the
        // shared isQiyam90BeforeFajr flag is on and index 1 is within 90 minutes; otherwise index
        // 6 is carried over.
        if (mList.get(1).remainingtime > (offset)) {
            if (mList.get(0).remainingtime < (2.5 * offset)) {
                return mList.get(0).position;
            } else if (getInstance().isQiyam90BeforeFajr && mList.get(1).remainingtime <= (90)) {
                return mList.get(0).position;
            } else {
                return mList.get(6).position;
            }
        } else {
            // Returns the first index from 1 to 5 whose next entry is still more than 30 minutes
            // away. With the time at 720, index 3 at 740 and index 4 at 940, index 3 has 20 left
            // and index 4 has 220, so the result is 3.
            if (mList.get(2).remainingtime > (offset)) {
                return mList.get(1).position;
            } else if (mList.get(3).remainingtime > (offset)) {
                return mList.get(2).position;
            } else if (mList.get(4).remainingtime > (offset)) {
                return mList.get(3).position;
            } else if (mList.get(5).remainingtime > (offset)) {
                return mList.get(4).position;
            } else if (mList.get(6).remainingtime > (offset)) {
                return mList.get(5).position;
            } else {
                return mList.get(6).position;
            }
        }
    }

    /**
     * Returns the milliseconds from now until the next occurrence of the given clock time, counted
     * in whole minutes. An equal time gives 0.
     */
    public long getFutureTimeInMillis(String time) {
        long hours = Long.parseLong(time.substring(0, 2));
        long minutes = Long.parseLong(time.substring(3, 5));
        long futureTimeInMills;
        if (time.substring(6).equalsIgnoreCase("pm")) {
            // "12:xx pm" becomes hour 12; on the am side, % 12 turns "12:xx am" into hour 0.
            if (hours == 12) hours = 0;
            futureTimeInMills = (((hours + 12) * 60) + minutes) * 60 * (1000);

        } else {
            futureTimeInMills = (((hours % 12) * 60) + minutes) * 60 * (1000);
        }
        Calendar now = Calendar.getInstance();
        // The product is computed in int; the largest value, 1439 * 60000 = 86,340,000, fits.
        long currentTimeInMills = ((now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE)) * 60 * (1000);

        long remainingTimeInMills;
        if (futureTimeInMills >= currentTimeInMills) {
            remainingTimeInMills = futureTimeInMills - currentTimeInMills;
        } else {
            // For a time earlier than now, the result wraps to tomorrow. With the time at 23:00
            // and a target of "01:00 am", it is 86,400,000 - (82,800,000 - 3,600,000) = 7,200,000,
            // which is two hours.
            remainingTimeInMills = dayTimeInMillis - (currentTimeInMills - futureTimeInMills);
        }
        return remainingTimeInMills;
    }

    /**
     * Splits the seconds into two-digit fields, so 3725 gives "01:02:05". The hours are taken %
     * 60, so they never need more than two digits.
     */
    public String calculateRemainingTime(long totalSeconds) {
        long seconds = totalSeconds % 60;
        totalSeconds /= 60;
        long minutes = totalSeconds % 60;
        totalSeconds /= 60;
        long hours = totalSeconds % 60;
        return "" + (hours / 10) + (hours % 10) + ":" + (minutes / 10) + (minutes % 10)
                + ":" + (seconds / 10) + (seconds % 10);
    }

    public String calculateRemainingTimeLocale(long totalSeconds) {
        long seconds = totalSeconds % 60;
        totalSeconds /= 60;
        long minutes = totalSeconds % 60;
        totalSeconds /= 60;
        long hours = totalSeconds % 60;
        String mTime = "";
        // The "% d" flag pads a non-negative hour with a leading space instead of a zero, and the
        // seconds follow a space instead of a colon, so 3725 gives " 1:02 05".
        mTime += new Formatter(Locale.getDefault()).format("% d", hours).toString();
        mTime += ":";
        mTime += new Formatter(Locale.getDefault()).format("%02d", minutes).toString();
        mTime += " " + new Formatter(Locale.getDefault()).format("%02d", seconds).toString();
        return mTime;
    }

    /**
     * Parses "hh:mm am/pm" by fixed position. "12:xx pm" counts as 12 hours and "12:xx am" as 0,
     * so "12:30 pm" gives 750 and "05:15 am" gives 315.
     */
    public long getActualPrayerTimeInMinutes(String time) {
        // There is no validation: a one-digit hour such as "5:15 am" makes substring(0, 2) return
        // "5:", and parseLong then throws NumberFormatException.
        long hours = Long.parseLong(time.substring(0, 2));
        long minutes = Long.parseLong(time.substring(3, 5));
        long calculatedMinutes;
        if (time.substring(6).equalsIgnoreCase("pm")) {
            if (hours == 12) {
                hours = 0;
            }
            calculatedMinutes = (hours + 12) * 60 + minutes;
        } else {
            calculatedMinutes = (hours % 12) * 60 + minutes;
        }
        return calculatedMinutes;
    }

    /**
     * Schedules a one-shot wake-up broadcast for today's occurrence of the prayer time after its
     * adjustment minutes are added, or for tomorrow's if that time has already passed.
     */
    public void setAlarm(Context context, Prayer prayTimeEntity, int alarmID, int cityID) {
        // Sets the flag before anything is scheduled. An out-of-range cityID or alarmID throws at
        // this point, before any alarm is registered.
        getInstance().mLocations.get(cityID).getAlarmsArray()[alarmID] = true;
        String AdjustedTime = getInstance().addTimeOffset(prayTimeEntity.getPrayerTime(), prayTimeEntity.getAdjustmentTime());
        int hours = Integer.parseInt(AdjustedTime.substring(0, 2));
        int minutes = Integer.parseInt(AdjustedTime.substring(3, 5));
        // Converts to 24-hour time: "12:xx pm" becomes 12, "01:xx pm" becomes 13, "12:xx am"
        // becomes 0, and other am hours are used as given.
        if (AdjustedTime.substring(6).equalsIgnoreCase("pm")) {
            if (hours == 12) {
                hours = 0;
            }
            hours = hours + 12;
        } else if (hours == 12) {
            hours = 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Set the calendar time for alarm
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        // Moves the alarm to tomorrow if its hour is earlier than now, or if it is the same hour
        // and the minute is not later. At 22:15, an alarm at "05:10 am" fires tomorrow at 05:10.
        // The lenient Calendar rolls day 31 + 1 into the next month.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > hours) {
            calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1);
        } else if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == hours && Calendar.getInstance().get(Calendar.MINUTE) >= minutes)
            calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1);
        // Intent to call the class when alarm goes off

        Intent intent = new Intent(context, PrayerAlarmReciever.class);
        intent.putExtra("prayer_time", "Prayer Time");
        // Built from the location's city name, a string resource and the prayer name, and carried
        // to the receiver as the "message" extra.
        String message = getInstance().mLocations.get(cityID).getCity().getCityName() + ":" + context.getString(R.string.its_time_for) + " " + prayTimeEntity.getPrayerName();
        intent.putExtra("message", message);
        intent.putExtra("alarm_id", alarmID);
        intent.putExtra("city_id", cityID);
        intent.putExtra("sound", getInstance().mLocations.get(cityID).internalSound[alarmID]);
        intent.putExtra("sound_status", getInstance().mLocations.get(cityID).isExternalFile[alarmID]);
        intent.putExtra("ext_sound", getInstance().mLocations.get(cityID).externalSound[alarmID]);
        // The request code from generateAlarmID gives each city/alarm pair its own pending
        // broadcast. FLAG_UPDATE_CURRENT replaces the extras when the same pair is set again.
        PendingIntent sender = PendingIntent.getBroadcast(context, generateAlarmID(cityID, alarmID), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }


    /**
     * Clears the flag, cancels the scheduled broadcast and removes any notification posted under
     * the same id.
     */
    public void cancelNotification(Context context, int alarmID, int cityID) {
        getInstance().mLocations.get(cityID).getAlarmsArray()[alarmID] = false;
        // Get the alarm manager service
        Intent intent = new Intent(context, PrayerAlarmReciever.class);
        // This intent carries no extras. PendingIntent matching ignores extras, so together with
        // the same target class and request code it resolves to the broadcast that setAlarm
        // registered.
        PendingIntent sender = PendingIntent.getBroadcast(context, generateAlarmID(cityID, alarmID), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(generateAlarmID(cityID, alarmID));


    }


    /**
     * City 0, alarm 3 gives 13, and city 2, alarm 6 gives 36. The ids stay distinct for every pair
     * as long as alarmID is within 0-9 and cityID is not negative.
     */
    public static int generateAlarmID(int cityID, int alarmID) {
        return ((cityID + 1) * 10) + alarmID;
    }


    public boolean isAllAlarmsCancelled() {
        return false;
    }

    /**
     * Pairs a list index with the minutes remaining until that entry today, which are negative
     * once the time has passed.
     */
    class PrayerCountdown {
        int position;
        long remainingtime;

        public PrayerCountdown(int position, long remainingtime) {
            this.position = position;
            this.remainingtime = remainingtime;

        }
    }

}
