/*
 * Forwards update and resize events for resizable current-prayer widgets to NowWidgetService. Each
 * intent carries every instance id of this provider and a float base size under Utils.WidgetSize.
 * A periodic update uses a fixed dimension, while a resize also sends the maximum width and the id
 * of the widget that changed.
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
public class NowResizeWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widgetIDs) {

        ComponentName thisWidget = new ComponentName(context,
                NowResizeWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // getDimension returns pixels scaled for the device density, sent as the default base size
        // when no resize has happened.
        float size = context.getResources().getDimension(R.dimen.now_app_widget);

        Intent intent = new Intent(context.getApplicationContext(), NowWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

        intent.putExtra(Utils.WidgetSize, size);
        context.startService(intent);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {


        ComponentName thisWidget = new ComponentName(context,
                NowResizeWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // The maximum width is in dp and read as an int, then widened to float so it matches the
        // float type of the WidgetSize extra sent from onUpdate.
        float size = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        Intent intent = new Intent(context.getApplicationContext(), NowWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        intent.putExtra(Utils.WidgetSize, size);
        // The changed widget's id goes along so the service can tell which instance the new size
        // belongs to.
        intent.putExtra(Utils.WIDGETID, appWidgetId);
        context.startService(intent);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

    }
}
