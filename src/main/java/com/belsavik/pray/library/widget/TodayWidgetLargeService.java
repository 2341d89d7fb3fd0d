/*
 * Redraws every instance of the large "today" home-screen widget with the day's seven prayer
 * times, highlights the current prayer, and then stops itself. TodayWidgetProvider starts it and
 * puts the widget ids in the intent. onStart calls initApp, which restores saved user data through
 * readFile, lays the user's preferences over it, and computes times for the first saved location
 * into appData. For each widget, onStart then fills a RemoteViews, resets all text to white with
 * applyDefaultTextColor, colours the current prayer, attaches a click that opens the app, and
 * pushes the result with updateAppWidget. Shared state lives in the SharedUserData singleton,
 * which readFile replaces wholesale.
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

public class TodayWidgetLargeService extends Service {

    /**
     * Rebuilt by initApp on every start. It holds the prayer list, read by index 0 to 6, and the
     * index of the current prayer.
     */
    private SharedAppData appData;
    /**
     * Index into SharedUserData's location list. It stays 0 in this class, so the widget always
     * shows the first saved location.
     */
    private int locationID = 0;


    /**
     * Runs once per start request. initApp must finish first because every later step reads
     * appData. The loop below assumes prayerTimingsList has at least seven entries, in the order
     * Qiyam, Fajr, Sunrise, Dhuhr, Asr, Maghrib, Isha.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // A sticky restart after the process was killed brings no intent and so no widget ids;
        // the providers start the service again with them.
        if (intent == null) {
            stopSelf();
            return;
        }

        initApp(getApplicationContext());

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        ComponentName thisWidget = new ComponentName(getApplicationContext(), TodayWidgetProvider.class);
        appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {

            // A fresh RemoteViews is built for each widget id, so colours and texts set for one
            // widget do not carry over to the next.
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.app_widget_today_large);


            // Prayer Qiyam
            remoteViews.setTextViewText(R.id.large_qiyam_hour, appData.prayerTimingsList.get(0).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.large_qiyam_min, appData.prayerTimingsList.get(0).getPrayerTime().substring(3, 8));
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

            // Prayer Fajr
            remoteViews.setTextViewText(R.id.large_fajr_hour, appData.prayerTimingsList.get(1).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.large_fajr_min, appData.prayerTimingsList.get(1).getPrayerTime().substring(3, 8));
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

            // Prayer Sunrise
            remoteViews.setTextViewText(R.id.large_sunrise_hour, appData.prayerTimingsList.get(2).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.large_sunrise_min, appData.prayerTimingsList.get(2).getPrayerTime().substring(3, 8));
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

            // Prayer Dhuhr
            remoteViews.setTextViewText(R.id.large_dhuhr_hour, appData.prayerTimingsList.get(3).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.large_dhuhr_min, appData.prayerTimingsList.get(3).getPrayerTime().substring(3, 8));
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

            // Prayer Asr
            remoteViews.setTextViewText(R.id.large_asr_hour, appData.prayerTimingsList.get(4).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.large_asr_min, appData.prayerTimingsList.get(4).getPrayerTime().substring(3, 8));
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

            // Prayer Maghrib
            remoteViews.setTextViewText(R.id.large_maghrib_hour, appData.prayerTimingsList.get(5).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.large_maghrib_min, appData.prayerTimingsList.get(5).getPrayerTime().substring(3, 8));
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

            // Prayer Isha
            remoteViews.setTextViewText(R.id.large_isha_hour, appData.prayerTimingsList.get(6).getPrayerTime().substring(0, 2));
            remoteViews.setTextViewText(R.id.large_isha_min, appData.prayerTimingsList.get(6).getPrayerTime().substring(3, 8));

            // All seven rows are set to white first, so at most one row, the one picked below,
            // ends up blue; each branch recolours only its own four views.
            applyDefaultTextColor(remoteViews, appWidgetManager);
            // Change color of current Prayer Name

            if (appData.currentPrayer == 0) {
                remoteViews.setTextColor(R.id.large_qiyam_name, Color.rgb(51, 181, 229)); //33B5E5
                remoteViews.setTextColor(R.id.large_qiyam_hour, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_qiyam_separator, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_qiyam_min, Color.rgb(51, 181, 229));
                remoteViews.setImageViewResource(R.id.large_sunmoon, R.drawable.prayer_qiyam);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            } else if (appData.currentPrayer == 1) {
                remoteViews.setTextColor(R.id.large_fajr_name, Color.rgb(51, 181, 229)); //33B5E5
                remoteViews.setTextColor(R.id.large_fajr_hour, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_fajr_separator, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_fajr_min, Color.rgb(51, 181, 229));
                remoteViews.setImageViewResource(R.id.large_sunmoon, R.drawable.prayer_fajr);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            } else if (appData.currentPrayer == 2) {
                remoteViews.setTextColor(R.id.large_sunrise_name, Color.rgb(51, 181, 229)); //33B5E5
                remoteViews.setTextColor(R.id.large_sunrise_hour, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_sunrise_separator, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_sunrise_min, Color.rgb(51, 181, 229));
                remoteViews.setImageViewResource(R.id.large_sunmoon, R.drawable.prayer_sunrise);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            } else if (appData.currentPrayer == 3) {
                remoteViews.setTextColor(R.id.large_dhuhr_name, Color.rgb(51, 181, 229)); //33B5E5
                remoteViews.setTextColor(R.id.large_dhuhr_hour, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_dhuhr_separator, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_dhuhr_min, Color.rgb(51, 181, 229));
                remoteViews.setImageViewResource(R.id.large_sunmoon, R.drawable.prayer_dhuhr);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            } else if (appData.currentPrayer == 4) {
                remoteViews.setTextColor(R.id.large_asr_name, Color.rgb(51, 181, 229)); //33B5E5
                remoteViews.setTextColor(R.id.large_asr_hour, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_asr_separator, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_asr_min, Color.rgb(51, 181, 229));
                remoteViews.setImageViewResource(R.id.large_sunmoon, R.drawable.prayer_asr);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            } else if (appData.currentPrayer == 5) {
                remoteViews.setTextColor(R.id.large_maghrib_name, Color.rgb(51, 181, 229)); //33B5E5
                remoteViews.setTextColor(R.id.large_maghrib_hour, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_maghrib_separator, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_maghrib_min, Color.rgb(51, 181, 229));
                remoteViews.setImageViewResource(R.id.large_sunmoon, R.drawable.prayer_maghrib);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            } else if (appData.currentPrayer == 6) {
                remoteViews.setTextColor(R.id.large_isha_name, Color.rgb(51, 181, 229)); //33B5E5
                remoteViews.setTextColor(R.id.large_isha_hour, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_isha_separator, Color.rgb(51, 181, 229));
                remoteViews.setTextColor(R.id.large_isha_min, Color.rgb(51, 181, 229));
                remoteViews.setImageViewResource(R.id.large_sunmoon, R.drawable.prayer_isha);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }


            appWidgetManager.updateAppWidget(widgetId, remoteViews);

            // Click Listener
            String packageName = getPackageName();
            Intent detailIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            PendingIntent detailPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.large_widget_root, detailPendingIntent);
            // This last push is the one that carries the click handler. Every earlier
            // updateAppWidget call sends the same RemoteViews as it stood at that point.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

        }

        // The service makes a single pass over the given ids and ends, so the next refresh needs a
        // new start from the provider.
        stopSelf();

    }

    /**
     * Sets the name, hour, separator and minute views of all seven prayers to white. It only edits
     * remoteViews and pushes nothing to the widget itself.
     */
    private void applyDefaultTextColor(RemoteViews remoteViews, AppWidgetManager appWidgetManager) {
        // Prayer Qiyam
        remoteViews.setTextColor(R.id.large_qiyam_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_qiyam_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_qiyam_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_qiyam_min, Color.rgb(255, 255, 255));

        // Prayer Fajr
        remoteViews.setTextColor(R.id.large_fajr_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_fajr_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_fajr_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_fajr_min, Color.rgb(255, 255, 255));

        // Prayer Sunrise
        remoteViews.setTextColor(R.id.large_sunrise_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_sunrise_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_sunrise_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_sunrise_min, Color.rgb(255, 255, 255));

        // Prayer Dhuhr
        remoteViews.setTextColor(R.id.large_dhuhr_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_dhuhr_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_dhuhr_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_dhuhr_min, Color.rgb(255, 255, 255));

        // Prayer Asr
        remoteViews.setTextColor(R.id.large_asr_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_asr_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_asr_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_asr_min, Color.rgb(255, 255, 255));

        // Prayer Maghrib
        remoteViews.setTextColor(R.id.large_maghrib_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_maghrib_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_maghrib_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_maghrib_min, Color.rgb(255, 255, 255));

        // Prayer Isha
        remoteViews.setTextColor(R.id.large_isha_name, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_isha_hour, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_isha_separator, Color.rgb(255, 255, 255));
        remoteViews.setTextColor(R.id.large_isha_min, Color.rgb(255, 255, 255));
    }


    /**
     * Returns null, so the service cannot be bound and works only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }




    /**
     * Order matters here. readFile replaces the SharedUserData singleton, so the preferences must
     * be applied after it or they would be lost. Prayer times are computed only once both are in
     * place.
     */
    private void initApp(Context context)
    {

        readFile();

        // List-type settings are stored as strings and parsed with Integer.parseInt, so a stored
        // value that is not a whole number throws NumberFormatException. The defaults "3" and "0"
        // apply when a key is missing.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedUserData.getInstance().calculationMethod = Integer.parseInt(prefs.getString(getString(R.string.prefs_last_pray_method), "3"));


        // An Asr setting of 2 leaves juristic at whatever value came from the saved file; any
        // other value is copied in.
        if(Integer.parseInt(prefs.getString(getString(R.string.prefs_asr_pray_method), "0"))!= 2) {
            SharedUserData.getInstance().juristic = Integer.parseInt(prefs.getString(getString(R.string.prefs_asr_pray_method), "0"));
        }

        SharedUserData.getInstance().dateOffset = Integer.parseInt(prefs.getString(getString(R.string.prefs_hijri_correction), "0"));
        SharedUserData.getInstance().showMapOnQibla = prefs.getBoolean(getString(R.string.prefs_show_map), false);
        SharedUserData.getInstance().showOnGoing = prefs.getBoolean(getString(R.string.prefs_show_ongoing_notification), false);

        SharedUserData.getInstance().isIsha90AfterMaghrib = prefs.getBoolean(getString(R.string.prefs_isha_15hrs_after_maghrib), false);
        SharedUserData.getInstance().isFajr90BeforeSunrise = prefs.getBoolean(getString(R.string.prefs_fajr_15hrs_before_sunrise), false);
        SharedUserData.getInstance().isQiyam90BeforeFajr = prefs.getBoolean(getString(R.string.prefs_qiyam_15hrs_before_fajr), true);

        // Needs at least one saved location, since mLocations.get(locationID) reads index 0.
        // calculateDates runs before getPrayerTimes, and the current prayer is chosen from the
        // finished list.
        appData = new SharedAppData(SharedUserData.getInstance().mLocations.get(locationID));
        appData.calculateDates();
        appData.getPrayerTimes(context);
        appData.currentPrayer = SharedUserData.getInstance().getCurrentNowTimePrayer(appData.prayerTimingsList);
    }


    /**
     * Loads the JSON file "UserData" from the app's private files directory into
     * SharedUserData.instance with Gson and returns true when parsing completes. A missing file
     * returns false without touching the instance, and an IOException also returns false.
     */
    private boolean readFile() {

        boolean result = false;

        File file = this.getFileStreamPath("UserData");
        if(!file.exists()){
            result = false;
        }else{
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));

                BufferedReader dis;
                String res;

                dis = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                res = "";
                // Lines are joined with no separator, because readLine drops line breaks. The loop
                // ends when ready() reports no more data available without blocking.
                while (dis.ready()){
                    res = res + dis.readLine();
                }
                in.close();
                dis.close();

                String readContent = res;

                Gson gson = new Gson();

                // Replaces the singleton outright, so any fields set on the previous instance are
                // gone. Malformed content makes Gson throw JsonSyntaxException, which the catch
                // blocks here do not handle.
                SharedUserData.instance = gson.fromJson(readContent, SharedUserData.class);

                result = true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally{
                // Closes the stream on every path, including when an exception stopped the reads
                // before the close calls above.
                try{
                    if (in != null){
                        in.close();
                    }
                }catch (FileNotFoundException e) {
                    e.printStackTrace();
                    result = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }
}
