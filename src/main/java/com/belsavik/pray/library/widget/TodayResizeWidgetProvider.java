/*
 * Forwards updates and resizes of the resizable today widget to TodayWidgetService, passing the
 * ids of all its widgets and a size to scale fonts from. A regular update sends a fixed size from
 * a dimension resource, with the NEEDRESIZE extra set to false. An options change sends the
 * smaller of the new maximum width and height, together with the id of the widget that changed.
 */
package com.belsavik.pray.library.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.utils.Utils;

/**
 * Implementation of App Widget functionality.
 */
public class TodayResizeWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName componentName = new ComponentName(context, TodayResizeWidgetProvider.class);
        // Every placed widget of this provider is sent, not only the ids passed into onUpdate.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        // getDimension returns pixels for the current screen density, unlike the dp values used on
        // resize.
        float width = context.getResources().getDimension(R.dimen.today_widget_small);

        
        Intent configWidgetIntent = new Intent(context.getApplicationContext(),TodayWidgetService.class);
        configWidgetIntent.putExtra("appWidgetIds", allWidgetIds);
        configWidgetIntent.putExtra("WidgetSize", width);
        configWidgetIntent.putExtra(Utils.NEEDRESIZE, false);
        context.startService(configWidgetIntent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // the smaller of the maximum width and height decides the font size
        float widgetSize = Math.min(
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        );

        ComponentName componentName = new ComponentName(context, TodayResizeWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        Intent configWidgetIntent = new Intent(context.getApplicationContext(),TodayWidgetService.class);
        configWidgetIntent.putExtra("appWidgetIds", allWidgetIds);
        configWidgetIntent.putExtra("WidgetSize", widgetSize);
        // Lets the service tell the resized widget apart from the others in allWidgetIds, so only
        // that one gets new font sizes.
        configWidgetIntent.putExtra("widgetID", appWidgetId);
        context.startService(configWidgetIntent);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
