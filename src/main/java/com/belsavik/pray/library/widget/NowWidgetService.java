/*
 * Fills the prayer-now widget from a fresh calculation each time the service is started, then
 * stops itself. onStart first calls initApp, which replaces the SharedUserData singleton with the
 * JSON saved in the UserData file and copies the user's preferences onto it. Prayer times are then
 * computed for the location at index locationID, and the current prayer is picked from them. Each
 * widget id passed in the intent gets its own RemoteViews showing that prayer's name, hour and
 * minute, font sizes derived from the size extra, and a click that opens the app's launch
 * activity.
 */
package com.belsavik.pray.library.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.TypedValue;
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
 * 
 * Service for handling views in the widget
 * 
 */
public class NowWidgetService extends Service {

    /**
     * Size sent in the WidgetSize extra; it keeps its last value, 0 at first, when an intent
     * carries none.
     */
    float size;
    /**
     * Divisor that turns size into the sp size of the hour, separator and minute text.
     */
    int scale = 28;
    /**
     * Id taken from the widgetID extra; while it is 0, the font size goes to every widget in the
     * list.
     */
    private int resizedWidget;
    private SharedAppData appData;
    /**
     * Divisor for the two label texts; being smaller than scale, it never gives labels smaller
     * than the digits for a positive size.
     */
    private float labelfontScale = 24;
    /**
     * Index into SharedUserData.mLocations that is never changed here, so the location at index 0
     * is always the one shown and must exist.
     */
    private int locationID = 0;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the widget providers only start this service.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A sticky restart after the process was killed brings no intent and so no widget ids;
        // the providers start the service again with them.
        if (intent == null) {
            stopSelf();
            return;
        }
        // Must run before the calculation below, since it reloads the singleton whose locations
        // and settings that calculation reads.
        initApp(getApplicationContext());

        if (intent.hasExtra("WidgetSize")){
            size = intent.getExtras().getFloat("WidgetSize");
        }
        if (intent.hasExtra("widgetID"))
            resizedWidget = intent.getExtras().getInt("widgetID");

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // Every id in this extra is redrawn, so the intent has to carry it.
        int[] allWidgetIds = intent.getIntArrayExtra("appWidgetIds");

        ComponentName componentName = new ComponentName(getApplicationContext(), TodayWidgetProvider.class);

        SharedAppData appData = new SharedAppData(SharedUserData.getInstance().mLocations.get(locationID));
        appData.calculateDates();
        appData.getPrayerTimes(getApplicationContext());
        appData.currentPrayer = SharedUserData.getInstance().getCurrentNowTimePrayer(appData.prayerTimingsList);
        int i = appData.currentPrayer;

        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.app_widget_now);

            remoteViews.setTextViewText(R.id.now_prayer, appData.prayerTimingsList.get(i).getPrayerName());
            // Times are cut as HH:MM text: for "05:42", characters 0-1 give "05" and characters
            // 3-4 give "42".
            remoteViews.setTextViewText(R.id.now_hour, appData.prayerTimingsList.get(i).getPrayerTime().substring(0,2));
            remoteViews.setTextViewText(R.id.now_min, appData.prayerTimingsList.get(i).getPrayerTime().substring(3,5));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                // Only the resized widget gets new font sizes, unless resizedWidget is still 0, in
                // which case every widget does.
                if (widgetId == resizedWidget || resizedWidget == 0)
                    applyFontSize(remoteViews, size, scale);
            }

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

            String packageName = getPackageName();
            Intent detailIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            // Request code 0 gives every widget the same PendingIntent, refreshed by
            // FLAG_UPDATE_CURRENT.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_now_root, pendingIntent);
            // The click handler is set after the earlier updates, so only this update carries it
            // to the widget.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

        }
        stopSelf();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void applyFontSize(RemoteViews remoteViews, float size, int scale) {
        // Casts truncate: a size of 280 gives 280/28 = 10 sp for the time, and 280/24 = 11.67, so
        // 11 sp, for the labels.
        int fontSize = (int) (size/scale);
        int labelfontSize = (int) (size/labelfontScale);

        remoteViews.setTextViewTextSize(R.id.now_name, TypedValue.COMPLEX_UNIT_SP, labelfontSize);
        remoteViews.setTextViewTextSize(R.id.now_prayer, TypedValue.COMPLEX_UNIT_SP, labelfontSize);

        remoteViews.setTextViewTextSize(R.id.now_hour, TypedValue.COMPLEX_UNIT_SP, fontSize);
        remoteViews.setTextViewTextSize(R.id.now_separator, TypedValue.COMPLEX_UNIT_SP, fontSize);
        remoteViews.setTextViewTextSize(R.id.now_min, TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    private void initApp(Context context) {
        // Replaces SharedUserData.instance, so it has to run before the preference values below
        // are stored on it; its result is ignored, which leaves the singleton as it was when the
        // file is missing or unreadable.
        readFile();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // These preferences are stored as strings and parsed here; a non-numeric value makes
        // parseInt throw.
        SharedUserData.getInstance().calculationMethod = Integer.parseInt(sharedPreferences.getString(getString(R.string.prefs_last_pray_method), "3"));

        // An Asr value of 2 is not copied, so juristic keeps the value loaded from the file.
        if (!(Integer.parseInt(sharedPreferences.getString(getString(R.string.prefs_asr_pray_method), "0")) == 2)){
            SharedUserData.getInstance().juristic = Integer.parseInt(sharedPreferences.getString(getString(R.string.prefs_asr_pray_method), "0"));
        }

        SharedUserData.getInstance().dateOffset = Integer.parseInt(sharedPreferences.getString(getString(R.string.prefs_hijri_correction), "0"));
        SharedUserData.getInstance().showMapOnQibla = sharedPreferences.getBoolean(getString(R.string.prefs_show_map), false);
        SharedUserData.getInstance().showOnGoing    = sharedPreferences.getBoolean(getString(R.string.prefs_show_ongoing_notification), false);

        SharedUserData.getInstance().isIsha90AfterMaghrib   = sharedPreferences.getBoolean(getString(R.string.prefs_isha_15hrs_after_maghrib), false);
        SharedUserData.getInstance().isFajr90BeforeSunrise  = sharedPreferences.getBoolean(getString(R.string.prefs_fajr_15hrs_before_sunrise), false);
        SharedUserData.getInstance().isQiyam90BeforeFajr    = sharedPreferences.getBoolean(getString(R.string.prefs_qiyam_15hrs_before_fajr), true);

        SharedAppData appData = new SharedAppData(SharedUserData.getInstance().mLocations.get(locationID));
        appData.calculateDates();
        appData.getPrayerTimes(context);
        appData.currentPrayer = SharedUserData.getInstance().getCurrentNowTimePrayer(appData.prayerTimingsList);

    }

    private boolean readFile(){
        File file = getFileStreamPath ("UserData");

        if (!file.exists())
            return false;

        InputStream instream = null;
        try {
            instream = new BufferedInputStream(new FileInputStream(file));
            BufferedReader dis = new BufferedReader(new InputStreamReader(instream, "UTF-8"));

            String res = "";
            // Lines are joined without separators before Gson parses the result.
            while (dis.ready()){
                res += dis.readLine();
            }

            instream.close();
            dis.close();

            String json = res;
            Gson gson = new Gson();
            // The parsed object replaces the singleton outright, so values held only in memory are
            // lost.
            SharedUserData.instance = gson.fromJson(json, SharedUserData.class);

            return true;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (instream != null)
                    instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when reading failed; the stream has already been closed in finally.
        return false;
    }
}
