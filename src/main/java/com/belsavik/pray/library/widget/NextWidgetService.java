/*
 * A background service that redraws every next-prayer widget once per start and then stops itself.
 * Each start reloads the user data JSON file and the default preferences into the SharedUserData
 * singleton. It then computes today's prayer times for the first saved location, picks the prayer
 * after the current one and writes its name, hour and minute into new RemoteViews for each id in
 * the intent. Text sizes are derived from the size extra for the resized widget, or for all
 * widgets, and a tap on any widget opens the app's launcher activity.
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
import com.belsavik.pray.library.utils.Utils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NextWidgetService extends Service {

    private SharedAppData appData;
    /**
     * Id of the widget whose options changed; 0 applies text sizes to every widget. When an intent
     * has no WIDGETID extra, the value from an earlier start of this instance stays.
     */
    int resizedWidget;
    /**
     * Base size from the provider, in pixels from a dimension or in dp from a maximum width; 0
     * until an intent carries it.
     */
    float size;
    /**
     * Divisors that turn size into text sizes: with a size of 560, the numbers get 560/28 = 20 sp
     * and the labels 560/24 = 23 sp after truncation.
     */
    int scale = 28;
    private float labelfontScale = 24;
    /**
     * Index into SharedUserData's locations; 0 selects the first saved location, so at least one
     * must exist or get(0) throws.
     */
    int locationID = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null; // Not used
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A sticky restart after the process was killed brings no intent and so no widget ids;
        // the providers start the service again with them.
        if (intent == null) {
            stopSelf();
            return;
        }
        // initApp must come first: it replaces the singleton from disk and loads the settings into
        // it before prayer times are computed from that state.
        initApp(getApplicationContext());

        if (intent.hasExtra(Utils.WidgetSize))
            size = intent.getExtras().getFloat(Utils.WidgetSize);
        if (intent.hasExtra(Utils.WIDGETID))
            resizedWidget = intent.getExtras().getInt(Utils.WIDGETID);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] allWidgetIds = intent
                .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        ComponentName thisWidget = new ComponentName(getApplicationContext(),
                TodayWidgetProvider.class);

        // Prayer times for the selected location are recomputed on every start, so each redraw
        // reflects the current date.
        appData = new SharedAppData(SharedUserData.getInstance().mLocations.get(locationID));
        appData.calculateDates();
        appData.getPrayerTimes(getApplicationContext());

        // Advance to the next prayer, wrapping around to the first one
        int currentIndex = SharedUserData.getInstance().getCurrentNowTimePrayer(appData.prayerTimingsList);
        // For example, with five prayers and a current index of 4, the next index wraps to 0.
        if (currentIndex < appData.prayerTimingsList.size() - 1)
            currentIndex++;
        else
            currentIndex = 0;

        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(getApplicationContext()
                    .getPackageName(), R.layout.app_widget_next);

                remoteViews.setTextViewText(R.id.next_prayer, appData.prayerTimingsList.get(currentIndex).getPrayerName());
                // Prayer times are expected as HH:MM text: characters 0 and 1 give the hour, 3 and
                // 4 the minutes, and a shorter string throws.
                remoteViews.setTextViewText(R.id.next_hour, appData.prayerTimingsList.get(currentIndex).getPrayerTime().substring(0, 2));
                remoteViews.setTextViewText(R.id.next_min, appData.prayerTimingsList.get(currentIndex).getPrayerTime().substring(3, 5));
            // setTextViewTextSize needs API 16; a resizedWidget of 0, as after a plain update on a
            // fresh instance, applies the sizes to every widget.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    (widgetId == resizedWidget
                    ||resizedWidget == 0)) {
                applyFontSize(remoteViews,size,scale);
            }
 appWidgetManager.updateAppWidget(widgetId, remoteViews);

            // Update the widgets via the service

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
            String packageName = getPackageName();
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            // Request code 0 with FLAG_UPDATE_CURRENT gives all widgets one shared PendingIntent,
            // refreshed with the latest launch intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, LaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_next_root, pendingIntent);
            appWidgetManager.updateAppWidget(widgetId,remoteViews);
        }
        // Stops after a single pass; every later update or resize starts the service again.
        stopSelf();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private  void applyFontSize(RemoteViews remoteViews,float size,int scale) {
        // The float quotient is truncated toward zero, so a size below the divisor gives 0 sp.
        int fontSize = (int) (size / scale);
         int labelfontSize = (int) (size / labelfontScale);
        // The name and prayer labels use size/24, while the hour, separator and minutes use
        // size/28, which makes the labels slightly larger.
        remoteViews.setTextViewTextSize(R.id.next_name, TypedValue.COMPLEX_UNIT_SP, labelfontSize);

        remoteViews.setTextViewTextSize(R.id.next_prayer, TypedValue.COMPLEX_UNIT_SP, labelfontSize);
        remoteViews.setTextViewTextSize(R.id.next_hour, TypedValue.COMPLEX_UNIT_SP, fontSize);
        remoteViews.setTextViewTextSize(R.id.next_separator, TypedValue.COMPLEX_UNIT_SP,fontSize);
        remoteViews.setTextViewTextSize(R.id.next_min, TypedValue.COMPLEX_UNIT_SP, fontSize);


    }

    /**
     * Rebuilds the singleton from the user file, then overwrites its settings from the default
     * SharedPreferences. List preferences are stored as strings and parsed, so a non-numeric value
     * throws NumberFormatException.
     */
    private void initApp(Context context){

        // Reading user data files
        readFile();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedUserData.getInstance().calculationMethod = Integer.parseInt(preferences.getString(getString(R.string.prefs_last_pray_method), "3"));
        // An Asr setting of 2 leaves juristic at the value loaded from the user file.
        if(Integer.parseInt(preferences.getString(getString(R.string.prefs_asr_pray_method), "0")) != 2)
            SharedUserData.getInstance().juristic = Integer.parseInt(preferences.getString(getString(R.string.prefs_asr_pray_method), "0"));
        SharedUserData.getInstance().dateOffset = Integer.parseInt(preferences.getString(getString(R.string.prefs_hijri_correction), "0"));
        SharedUserData.getInstance().showMapOnQibla = preferences.getBoolean(getString(R.string.prefs_show_map),false);
        SharedUserData.getInstance().showOnGoing = preferences.getBoolean(getString(R.string.prefs_show_ongoing_notification),false);
        SharedUserData.getInstance().isIsha90AfterMaghrib = preferences.getBoolean(getString(R.string.prefs_isha_15hrs_after_maghrib),false);;
        SharedUserData.getInstance().isFajr90BeforeSunrise = preferences.getBoolean(getString(R.string.prefs_fajr_15hrs_before_sunrise),false);
        SharedUserData.getInstance().isQiyam90BeforeFajr = preferences.getBoolean(getString(R.string.prefs_qiyam_15hrs_before_fajr),true);


        // Also records on appData the index of the prayer currently in effect.
        appData = new SharedAppData(SharedUserData.getInstance().mLocations.get(locationID));
        appData.calculateDates();
        appData.getPrayerTimes(context);
        appData.currentPrayer = SharedUserData.getInstance().getCurrentNowTimePrayer(appData.prayerTimingsList);

    }

    /**
     * When the user file exists, replaces SharedUserData.instance with the object parsed from its
     * JSON and returns true; with no file, it returns false and leaves the existing singleton in
     * place.
     */
    private boolean readFile(){
        File file = getFileStreamPath(Utils.UserFILENAME);
        boolean isFileFound = false;

        if (file.exists() == false) {
            return isFileFound;
        }else{
            isFileFound = true;
        }
        InputStream in = null;
        try{
            in = new BufferedInputStream(new FileInputStream(file));

            BufferedReader dis = new BufferedReader(new InputStreamReader(in, "UTF-8"));
           String strLine="";
            // Lines are joined without newline characters, which JSON does not require between
            // tokens.
            while (dis.ready()){
                strLine += dis.readLine();
            }
            in.close();
            dis.close();

            Gson gson = new Gson();
            // Malformed JSON throws Gson's unchecked JsonSyntaxException, which none of the catch
            // blocks here handles, so it reaches the caller.
            SharedUserData userData = gson.fromJson(strLine, SharedUserData.class);
            SharedUserData.instance = userData;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isFileFound = false;
        } catch (IOException e) {
            e.printStackTrace();
            isFileFound = false;
        }finally{
            try{
                if (in != null)
                    in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                isFileFound = false;
            } catch (IOException e) {
                e.printStackTrace();
                isFileFound = false;
            }
        }
        return isFileFound;
    }

}
