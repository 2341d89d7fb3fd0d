/*
 * Refreshes the large today widget by handing each update broadcast to TodayWidgetLargeService,
 * which it starts with the widget ids and a size value.
 */
package com.belsavik.pray.library.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belsavik.pray.library.R;

public class TodayWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ComponentName thisWidget = new ComponentName(context, TodayWidgetProvider.class);
        // The ids passed in are replaced by all ids registered for this provider, so every
        // instance is redrawn on any update.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        float widgetSize = context.getResources().getDimension(R.dimen.today_app_widget);
        Intent serviceIntent = new Intent(context.getApplicationContext(), TodayWidgetLargeService.class);

        // Update the widgets via the service
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,allWidgetIds);
        serviceIntent.putExtra("WidgetSize", widgetSize);
        context.startService(serviceIntent);

    }
}
