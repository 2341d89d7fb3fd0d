/*
 * Keeps resizable next-prayer widgets drawn by handing their ids and a base size to
 * NextWidgetService, which does the rendering. A periodic update sends a fixed dimension for every
 * instance. A resize sends the new maximum width together with the id of the widget that changed,
 * so only that widget gets recomputed text sizes.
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
public class NextResizeWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widgetIDs) {

        ComponentName thisWidget = new ComponentName(context,
                NextResizeWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // getDimension returns pixels for the device density; the service divides this value by
        // its scale factors to get text sizes.
        float size = context.getResources().getDimension(R.dimen.now_app_widget);

        Intent intent = new Intent(context.getApplicationContext(), NextWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

        intent.putExtra(Utils.WidgetSize, size);
        context.startService(intent);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {


        ComponentName thisWidget = new ComponentName(context,
                NextResizeWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // The maximum width is in dp and read as an int, then widened to float because the service
        // reads this extra with getFloat.
        float size = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        Intent intent = new Intent(context.getApplicationContext(), NextWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        intent.putExtra(Utils.WidgetSize, size);
        // The service applies the new text sizes only to this id; other instances get fresh views
        // with the layout's default sizes.
        intent.putExtra(Utils.WIDGETID, appWidgetId);
        context.startService(intent);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

    }
}
