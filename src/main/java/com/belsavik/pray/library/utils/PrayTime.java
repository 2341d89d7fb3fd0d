package com.belsavik.pray.library.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Prayer times from the sun's position. Times are local clock hours for the given timezone and
 * come back in the order of getTimeNames: Qiyam (start of the last third of the night), Fajr,
 * Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha.
 */
public class PrayTime {

    // Calculation methods, numbered as the settings list stores them (the rows of METHOD_PARAMS).
    public static final int Karachi = 1;    // University of Islamic Sciences, Karachi
    public static final int MWL = 3;        // Muslim World League
    public static final int Makkah = 4;     // Umm al-Qura, Makkah

    // Asr juristic methods: the shadow factor is the method plus one.
    public static final int Shafii = 0;
    public static final int Hanafi = 1;

    // Rules for Fajr and Isha where twilight lasts all night; any other value takes one seventh of
    // the night.
    public static final int None = 0;
    private static final int MidNight = 1;
    public static final int AngleBased = 3;

    public static final int Time12 = 1;

    private static final String InvalidTime = "-----";

    /**
     * Per method: Fajr angle, Maghrib angle (0: at sunset), Isha angle (0: use the minutes),
     * Isha minutes after Maghrib. Angles are degrees below the horizon.
     */
    private static final double[][] METHOD_PARAMS = {
            {16, 4, 14, 0},         // Jafari: Ithna Ashari, Leva Research Institute, Qum
            {18, 0, 18, 0},         // Karachi
            {15, 0, 15, 0},         // ISNA: Islamic Society of North America
            {18, 0, 17, 0},         // MWL
            {18.5, 0, 0, 90},       // Makkah
            {19.5, 0, 17.5, 0},     // Egyptian General Authority of Survey
            {18, 0, 17, 0},         // Custom
            {17.7, 4.5, 14, 0},     // Tehran: Institute of Geophysics, University of Tehran
    };

    private int timeFormat;
    private int calcMethod = MWL;
    private int asrJuristic = Shafii;
    private int adjustHighLats = None;
    private int[] offsets = new int[8];

    private double latitude;
    private double longitude;
    private double timeZone;
    private double julianDate;

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    /**
     * Minutes added to each of the eight times, in the order of getTimeNames.
     */
    public void tune(int[] offsets) {
        this.offsets = offsets.clone();
    }

    public ArrayList<String> getTimeNames() {
        return new ArrayList<>(Arrays.asList("Qiyam", "Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"));
    }

    /**
     * Times for the calendar's date at the given position; timezone in hours east of UTC.
     */
    public ArrayList<String> getPrayerTimes(Calendar cal, double latitude, double longitude, double timeZone) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = timeZone;
        julianDate = julianDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

        double[] times = computeTimes();
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < times.length; i++) {
            result.add(formatTime(times[i] + offsets[i] / 60.0));
        }
        return result;
    }

    /**
     * Julian day number at 0h UT of a Gregorian date.
     */
    private static double julianDay(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /**
     * Sun's declination (degrees) and equation of time (hours) at a local clock time, from the
     * low-precision solar coordinates of the Astronomical Almanac (good to about a minute).
     */
    private double[] sunPosition(double localTime) {
        double d = julianDate + (localTime - timeZone) / 24.0 - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g));
        double e = 23.439 - 0.00000036 * d;
        double rightAscension = fixHour(darctan2(dcos(e) * dsin(l), dcos(l)) / 15.0);
        double declination = darcsin(dsin(e) * dsin(l));
        double equationOfTime = q / 15.0 - rightAscension;
        if (equationOfTime > 12) {
            equationOfTime -= 24;
        } else if (equationOfTime < -12) {
            equationOfTime += 24;
        }
        return new double[]{declination, equationOfTime};
    }

    /**
     * Local clock time of the sun's transit near the given time.
     */
    private double midDay(double localTime) {
        double equationOfTime = sunPosition(localTime)[1];
        return 12 + timeZone - longitude / 15.0 - equationOfTime;
    }

    /**
     * Local clock time at which the sun stands at the given altitude (degrees, negative below the
     * horizon), before noon when morning is true. NaN when the sun never reaches it that day.
     */
    private double timeAtAltitude(double altitude, double localTime, boolean morning) {
        double declination = sunPosition(localTime)[0];
        double cosH = (dsin(altitude) - dsin(latitude) * dsin(declination)) / (dcos(latitude) * dcos(declination));
        if (cosH < -1 || cosH > 1) {
            return Double.NaN;
        }
        double hourAngle = darccos(cosH) / 15.0;
        double noon = midDay(localTime);
        return morning ? noon - hourAngle : noon + hourAngle;
    }

    /**
     * Asr begins when an object's shadow is its noon shadow plus factor times its length.
     */
    private double asrTime(int factor, double localTime) {
        double declination = sunPosition(localTime)[0];
        double altitude = darccot(factor + dtan(Math.abs(latitude - declination)));
        return timeAtAltitude(altitude, localTime, false);
    }

    /**
     * Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha (by angle), refined twice so that each uses
     * the sun's position at its own time.
     */
    private double[] computeTimes() {
        double[] params = METHOD_PARAMS[calcMethod];
        double[] t = {5, 6, 12, 13, 18, 18, 18};
        for (int pass = 0; pass < 2; pass++) {
            t = new double[]{
                    timeAtAltitude(-params[0], t[0], true),
                    timeAtAltitude(-0.833, t[1], true),
                    midDay(t[2]),
                    asrTime(asrJuristic + 1, t[3]),
                    timeAtAltitude(-0.833, t[4], false),
                    params[1] > 0 ? timeAtAltitude(-params[1], t[5], false) : 0,
                    params[2] > 0 ? timeAtAltitude(-params[2], t[6], false) : 0,
            };
        }
        double fajr = t[0], sunrise = t[1], dhuhr = t[2], asr = t[3], sunset = t[4];
        double maghrib = params[1] > 0 ? t[5] : sunset;
        double isha = params[2] > 0 ? t[6] : maghrib + params[3] / 60.0;

        if (adjustHighLats != None) {
            double night = 24 - (sunset - sunrise);
            fajr = limitToNight(fajr, sunrise, params[0], night, -1);
            if (params[1] > 0) {
                maghrib = limitToNight(maghrib, sunset, params[1], night, 1);
            }
            if (params[2] > 0) {
                isha = limitToNight(isha, sunset, params[2], night, 1);
            }
        }

        // The night runs from sunset to Fajr; Qiyam starts at its last third.
        double qiyam = fajr - (24 - sunset + fajr) / 3;
        return new double[]{qiyam, fajr, sunrise, dhuhr, asr, sunset, maghrib, isha};
    }

    /**
     * Keeps a twilight time within the high-latitude rule's portion of the night from its base
     * (sunrise before it when direction is -1, sunset after it when 1).
     */
    private double limitToNight(double time, double base, double angle, double night, int direction) {
        double portion;
        if (adjustHighLats == AngleBased) {
            portion = angle / 60.0;
        } else if (adjustHighLats == MidNight) {
            portion = 0.5;
        } else {
            portion = 1.0 / 7;
        }
        double limit = portion * night;
        double difference = direction * (time - base);
        if (Double.isNaN(time) || difference > limit) {
            return base + direction * limit;
        }
        return time;
    }

    /**
     * "hh:mm am" / "hh:mm pm" for Time12, else "HH:mm", rounded to the minute.
     */
    private String formatTime(double time) {
        if (Double.isNaN(time)) {
            return InvalidTime;
        }
        int minutes = (int) Math.round(fixHour(time) * 60) % (24 * 60);
        int hours = minutes / 60;
        minutes %= 60;
        String suffix = "";
        if (timeFormat == Time12) {
            suffix = hours >= 12 ? " pm" : " am";
            hours = (hours + 11) % 12 + 1;
        }
        return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + suffix;
    }

    private static double fixAngle(double a) {
        a = a % 360;
        return a < 0 ? a + 360 : a;
    }

    private static double fixHour(double h) {
        h = h % 24;
        return h < 0 ? h + 24 : h;
    }

    private static double dsin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    private static double dcos(double d) {
        return Math.cos(Math.toRadians(d));
    }

    private static double dtan(double d) {
        return Math.tan(Math.toRadians(d));
    }

    private static double darcsin(double x) {
        return Math.toDegrees(Math.asin(x));
    }

    private static double darccos(double x) {
        return Math.toDegrees(Math.acos(x));
    }

    private static double darctan2(double y, double x) {
        return Math.toDegrees(Math.atan2(y, x));
    }

    private static double darccot(double x) {
        return Math.toDegrees(Math.atan(1 / x));
    }
}
