package com.belsavik.pray.library.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.utils.Utils;

/**
 * Implementation of App Widget functionality.
 */
public class NextWidgetProvider extends AppWidgetProvider {

    /**
     * Sends every instance id of this provider to NextWidgetService, with the default dimension as
     * the basis for font sizes and without a widget id extra.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ComponentName thisWidget = new ComponentName(context,
                NextWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        Intent intent = new Intent(context.getApplicationContext(), NextWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        intent.putExtra(Utils.WidgetSize, context.getResources().getDimension(R.dimen.now_app_widget));
        context.startService(intent);

    }
}
