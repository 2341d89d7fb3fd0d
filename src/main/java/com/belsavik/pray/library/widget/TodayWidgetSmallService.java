/*
 * Refreshes home-screen widgets with today's seven prayer times and marks the current one. When
 * started with an intent carrying widget ids, the service reloads the user's saved data from an
 * internal JSON file into the SharedUserData singleton and copies settings from the default
 * preferences over it. It then builds a SharedAppData for the first stored location, which
 * computes the times and the current prayer index. Next it fills one RemoteViews per widget id,
 * highlights the current row and icon, and adds a tap action that launches the app. readFile must
 * run before the preferences are applied, because it replaces the singleton that the preferences
 * write into.
 */
package com.belsavik.pray.library.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.data.SharedAppData;
import com.belsavik.pray.library.data.SharedUserData;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A started, not bound, service. Each start does one full pass over the widgets and then calls
 * stopSelf.
 */
public class TodayWidgetSmallService extends Service {

    /**
     * Index into the stored location list. Nothing here changes it, so the widget always shows the
     * first saved location.
     */
    private int locationID = 0;
    /**
     * Holds the computed times and the current prayer index for the running pass. initApp rebuilds
     * it on every start.
     */
    private SharedAppData appData;

    /**
     * Does the file read, the time calculation and the view building on the thread that delivers
     * the start, before returning.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // A sticky restart after the process was killed brings no intent and so no widget ids;
        // the providers start the service again with them.
        if (intent == null) {
            stopSelf();
            return;
        }
        // load user data and compute today's prayer times
        initApp(getApplicationContext());
        // The manager pushes each finished RemoteViews to the widget host.
        AppWidgetManager awm = AppWidgetManager.getInstance(getApplicationContext());
        // Callers must pass EXTRA_APPWIDGET_IDS, since the loop below iterates this array
        // directly.
        int[] allWidgetIds = intent
                .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        ComponentName thisWidget = new ComponentName(getApplicationContext(),
                TodayWidgetProvider.class);
        awm.getAppWidgetIds(thisWidget);

        // Every widget id receives an identical layout, because the data is computed once per
        // start rather than once per widget.
        for (int widgetId : allWidgetIds) {

            // A fresh RemoteViews per widget, so no actions from one widget carry over to the
            // next.
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.app_widget_today);
            // Each time string is split by position: characters 0-1 go to the hour view and 3-7 to
            // the minute view, so every entry must be at least eight characters long. For example,
            // a time of "04:52 am" would give "04" for the hour and "52 am" for the minutes. List
            // indexes 0 to 6 map in order to qiyam, fajr, sunrise, dhuhr, asr, maghrib and isha.
            remoteViews.setTextViewText(R.id.qiyam_hour, appData.prayerTimingsList.get(0).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.qiyam_min, appData.prayerTimingsList.get(0).getPrayerTime().substring(3, 8));
            awm.updateAppWidget(widgetId, remoteViews);

            remoteViews.setTextViewText(R.id.fajr_hour, appData.prayerTimingsList.get(1).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.fajr_min, appData.prayerTimingsList.get(1).getPrayerTime().substring(3, 8));
            awm.updateAppWidget(widgetId, remoteViews);

            remoteViews.setTextViewText(R.id.sunrise_hour, appData.prayerTimingsList.get(2).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.sunrise_min, appData.prayerTimingsList.get(2).getPrayerTime().substring(3, 8));
            awm.updateAppWidget(widgetId, remoteViews);

            remoteViews.setTextViewText(R.id.dhuhr_hour, appData.prayerTimingsList.get(3).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.dhuhr_min, appData.prayerTimingsList.get(3).getPrayerTime().substring(3, 8));
            awm.updateAppWidget(widgetId, remoteViews);

            remoteViews.setTextViewText(R.id.asr_hour, appData.prayerTimingsList.get(4).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.asr_min, appData.prayerTimingsList.get(4).getPrayerTime().substring(3, 8));
            awm.updateAppWidget(widgetId, remoteViews);

            remoteViews.setTextViewText(R.id.maghrib_hour, appData.prayerTimingsList.get(5).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.maghrib_min, appData.prayerTimingsList.get(5).getPrayerTime().substring(3, 8));
            awm.updateAppWidget(widgetId, remoteViews);

            remoteViews.setTextViewText(R.id.isha_hour, appData.prayerTimingsList.get(6).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.isha_min, appData.prayerTimingsList.get(6).getPrayerTime().substring(3, 8));
            // Every row is reset to white before one is coloured, so at most one row is
            // highlighted.
            applyDefaultTextColor(remoteViews, awm);
            // currentPrayer uses the same 0-6 order as the time list. A value outside that range
            // leaves all rows white and sets no sunmoon image in this pass.
            if (appData.currentPrayer == 0) {
                // The highlight colour goes on the name, hour, separator and minute views of the
                // matching row, and the sunmoon image switches to that prayer's drawable.
                remoteViews.setTextColor(R.id.qiyam_name, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.qiyam_hour, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.qiyam_separator, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.qiyam_min, Color.rgb(51,181,229));
                remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_qiyam);
                awm.updateAppWidget(widgetId, remoteViews);
            }else if (appData.currentPrayer == 1) {
                remoteViews.setTextColor(R.id.fajr_name, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.fajr_hour, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.fajr_separator, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.fajr_min, Color.rgb(51,181,229));
                remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_fajr);
                awm.updateAppWidget(widgetId, remoteViews);
            } else if (appData.currentPrayer == 2) {
                remoteViews.setTextColor(R.id.sunrise_name, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.sunrise_hour, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.sunrise_separator, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.sunrise_min, Color.rgb(51,181,229));
                remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_sunrise);
                awm.updateAppWidget(widgetId, remoteViews);
            } else if (appData.currentPrayer == 3) {
                remoteViews.setTextColor(R.id.dhuhr_name, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.dhuhr_hour, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.dhuhr_separator, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.dhuhr_min, Color.rgb(51,181,229));
                remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_dhuhr);
                awm.updateAppWidget(widgetId, remoteViews);
            } else if (appData.currentPrayer == 4) {
                remoteViews.setTextColor(R.id.asr_name, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.asr_hour, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.asr_separator, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.asr_min, Color.rgb(51,181,229));
                remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_asr);
                awm.updateAppWidget(widgetId, remoteViews);
            } else if (appData.currentPrayer == 5) {
                remoteViews.setTextColor(R.id.maghrib_name, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.maghrib_hour, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.maghrib_separator, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.maghrib_min, Color.rgb(51,181,229));
                remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_maghrib);
                awm.updateAppWidget(widgetId, remoteViews);
            } else if (appData.currentPrayer == 6) {
                remoteViews.setTextColor(R.id.isha_name, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.isha_hour, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.isha_separator, Color.rgb(51,181,229));
                remoteViews.setTextColor(R.id.isha_min, Color.rgb(51,181,229));
                remoteViews.setImageViewResource(R.id.sunmoon, R.drawable.prayer_isha);
                awm.updateAppWidget(widgetId, remoteViews);
            }
            awm.updateAppWidget(widgetId, remoteViews);

            // tapping the widget opens the app
            String packageName = getPackageName();
            // Uses the app's own launcher intent, so a tap opens whatever activity the package
            // declares as its entry point.
            Intent detailIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for every
            // widget, updated in place rather than duplicated.
            PendingIntent detailPendingIntent = PendingIntent.getActivity(
                    getApplicationContext(), //context
                    0,
                    detailIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_root,
                    detailPendingIntent);
            // Sent again after the click handler is added, so the host receives the handler
            // together with the texts and colours.
            awm.updateAppWidget(widgetId, remoteViews);
        }

        // Each start handles all listed ids in one pass, so the service stops once the loop ends.
        stopSelf();
    }

    /**
     * Sets the name, hour, separator and minute views of all seven rows to white, the
     * non-highlighted colour.
     */
    private void applyDefaultTextColor(RemoteViews remoteViews,
                                       AppWidgetManager awm) {
        remoteViews.setTextColor(R.id.qiyam_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.qiyam_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.qiyam_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.qiyam_min, Color.rgb(255, 255, 255));

        remoteViews.setTextColor(R.id.fajr_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.fajr_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.fajr_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.fajr_min, Color.rgb(255, 255, 255));

        remoteViews.setTextColor(R.id.sunrise_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.sunrise_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.sunrise_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.sunrise_min, Color.rgb(255, 255, 255));

        remoteViews.setTextColor(R.id.dhuhr_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.dhuhr_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.dhuhr_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.dhuhr_min, Color.rgb(255, 255, 255));

        remoteViews.setTextColor(R.id.asr_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.asr_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.asr_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.asr_min, Color.rgb(255, 255, 255));

        remoteViews.setTextColor(R.id.maghrib_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.maghrib_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.maghrib_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.maghrib_min, Color.rgb(255, 255, 255));

        remoteViews.setTextColor(R.id.isha_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.isha_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.isha_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.isha_min, Color.rgb(255, 255, 255));
    }

    /**
     * Binding is not supported; the service is used only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters here. readFile replaces the SharedUserData singleton, then the preference
     * values are written into that new instance, and only then is SharedAppData built from it.
     * Swapping the first two steps would let the file overwrite the preferences.
     */
    private void initApp(Context applicationContext) {
        readFile();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The preferences store these numbers as strings, so each one is parsed. A non-numeric
        // stored value makes parseInt throw NumberFormatException.
        SharedUserData.getInstance().calculationMethod = Integer.parseInt(prefs.getString(
                getString(R.string.prefs_last_pray_method), "3"));
        // A stored Asr setting of 2 is not copied, which leaves juristic as it came from the file.
        // Any other value replaces it.
        if (Integer.parseInt(prefs.getString(
                getString(R.string.prefs_asr_pray_method), "0")) != 2) {
            SharedUserData.getInstance().juristic = Integer.parseInt(prefs.getString(
                    getString(R.string.prefs_asr_pray_method), "0"));
        }
        SharedUserData.getInstance().dateOffset = Integer.parseInt(prefs.getString(
                getString(R.string.prefs_hijri_correction), "0"));

        // Each boolean flag is read with its own default; among them, only the qiyam flag defaults
        // to true.
        SharedUserData.getInstance().showMapOnQibla = prefs.getBoolean(
                getString(R.string.prefs_show_map), false);
        SharedUserData.getInstance().showOnGoing = prefs.getBoolean(
                getString(R.string.prefs_show_ongoing_notification), false);
        SharedUserData.getInstance().isIsha90AfterMaghrib = prefs.getBoolean(
                getString(R.string.prefs_isha_15hrs_after_maghrib), false);
        SharedUserData.getInstance().isFajr90BeforeSunrise = prefs.getBoolean(
                getString(R.string.prefs_fajr_15hrs_before_sunrise), false);
        SharedUserData.getInstance().isQiyam90BeforeFajr = prefs.getBoolean(
                getString(R.string.prefs_qiyam_15hrs_before_fajr), true);

        // Requires at least one saved location, since get(locationID) throws if the list is
        // shorter.
        appData = new SharedAppData(SharedUserData.getInstance().mLocations.get(locationID));
        // Dates are calculated before the times. The current prayer is then found from the
        // finished list.
        appData.calculateDates();
        appData.getPrayerTimes(applicationContext);
        appData.currentPrayer = SharedUserData.getInstance().getCurrentNowTimePrayer(appData.prayerTimingsList);
    }

    /**
     * Returns true only when the file exists and is read and parsed. On a missing file or a read
     * error it returns false without assigning the singleton.
     */
    private boolean readFile() {
        // getFileStreamPath resolves the name inside the app's private files directory.
        File fl = getFileStreamPath("UserData");
        if (!fl.exists())
            return false;
        InputStream instream = null;
        try {
            instream = new BufferedInputStream(new FileInputStream(fl));
            // read the stored JSON line by line
            BufferedReader dis = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
            String res = "";
            // Lines are joined with no separator. For JSON this is harmless, because newlines
            // between tokens are only whitespace.
            while (dis.ready()) {
                res += dis.readLine();
            }
            instream.close();
            dis.close();
            String json = res;
            Gson gson = new Gson();
            // Gson builds a new SharedUserData and assigns it straight to the static instance
            // field, replacing whatever getInstance returned before.
            SharedUserData.instance = gson.fromJson(json, SharedUserData.class);
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
