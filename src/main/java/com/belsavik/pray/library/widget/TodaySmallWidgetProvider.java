/*
 * Asks TodayWidgetSmallService to redraw every placed small today widget on each update. It looks
 * the ids up itself rather than using the ones passed into onUpdate, and it sends no size extra.
 */
package com.belsavik.pray.library.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belsavik.pray.library.R;

/**
 * Implementation of App Widget functionality.
 */
public class TodaySmallWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName componentName = new ComponentName(context, TodaySmallWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(componentName);


        Intent configWidgetIntent = new Intent(context.getApplicationContext(),TodayWidgetSmallService.class);
        configWidgetIntent.putExtra("appWidgetIds", allWidgetIds);
        context.startService(configWidgetIntent);
    }
}
