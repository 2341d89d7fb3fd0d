/*
 * Places each home-screen widget type through Robolectric's widget manager, runs the service that
 * the update starts, and checks the drawn views against the prayer times for the saved first
 * location. The setup writes that location to the UserData file and drops the singleton before any
 * widget is placed. The Today widgets show all seven times with the current prayer coloured, the
 * Now and Next widgets show one prayer each, and the resizable widget rescales its text from new
 * size options.
 */
package com.belsavik.pray.library.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belsavik.pray.library.PrayTestBase;
import com.belsavik.pray.library.R;
import com.belsavik.pray.library.data.SharedAppData;
import com.belsavik.pray.library.data.SharedUserData;
import com.google.gson.Gson;
import com.obnorel.ramadan.sehrIftaar.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.FileOutputStream;

public class WidgetsTest extends PrayTestBase {
    /**
     * Id name stems of the seven rows in list order. Each view id is found by joining an optional
     * prefix, a stem and a suffix such as _hour.
     */
    private static final String[] ROWS = {"qiyam", "fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha"};
    /**
     * A city name containing non-ASCII characters, used to check that they survive the save and
     * the reload.
     */
    private static final String KARACHI = "Karachi \u06a9\u0631\u0627\u0686\u06cc";
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    /** Karachi saved as the first location, as the app leaves it in "UserData". */
    @Before
    public void savedLocation() throws Exception {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        addLocation("Pakistan", "Karachi").getCity().setCityName(KARACHI);
        try (FileOutputStream out = app.openFileOutput("UserData", Context.MODE_PRIVATE)) {
            // Serialises the whole singleton with Gson into the app's private file, in the form
            // the widgets' services read back.
            out.write(new Gson().toJson(SharedUserData.getInstance()).getBytes());
        }
        // Dropping the instance means later code does not reuse the object built in this setup.
        SharedUserData.instance = null;
    }

    @Test
    public void todayWidgetsShowTheSevenTimesWithTheCurrentOneHighlightedAndOpenTheApp() throws Exception {
        int large = place(TodayWidgetProvider.class, R.layout.app_widget_today_large);
        int small = place(TodaySmallWidgetProvider.class, R.layout.app_widget_today);
        // The saved data that the services read back keeps the names in any script.
        assertEquals(KARACHI, SharedUserData.getInstance().mLocations.get(0).getCity().getCityName());
        int resize = place(TodayResizeWidgetProvider.class, R.layout.app_widget_today);
        SharedAppData today = prayerTimes(SharedUserData.getInstance().mLocations.get(0));
        int current = SharedUserData.getInstance().getCurrentNowTimePrayer(today.prayerTimingsList);
        for (int id : new int[] {large, small, resize}) {
            String prefix = id == large ? "large_" : "";
            View view = widgets.getViewFor(id);
            for (int i = 0; i < 7; i++) {
                String time = today.prayerTimingsList.get(i).getPrayerTime();
                // Times look like 05:17 pm, so characters 0-2 give the hour and 3-8 give the
                // minute with its am/pm, here 05 and 17 pm.
                assertEquals(time.substring(0, 2), text(view, prefix + ROWS[i] + "_hour").getText().toString());
                assertEquals(time.substring(3, 8), text(view, prefix + ROWS[i] + "_min").getText().toString());
                // Only the current prayer's name has the highlight colour (51, 181, 229), and
                // every other name is white.
                assertEquals(i == current ? Color.rgb(51, 181, 229) : Color.WHITE,
                        text(view, prefix + ROWS[i] + "_name").getCurrentTextColor());
            }
            // Each widget opens MainActivity when clicked. getNextStartedActivity consumes that
            // start, so each pass of the loop checks its own widget.
            view.performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        // Resizing sets the text size from the smaller side of the new size.
        assertEquals(15f, text(widgets.getViewFor(resize), "isha_name").getTextSize(), 0);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 480);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 320);
        widgets.getAppWidgetProviderFor(resize).onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), resize, options);
        // The options change only starts the service, so the service must be run before the view
        // shows the new size.
        runStartedService();
        assertEquals(20f, text(widgets.getViewFor(resize), "isha_name").getTextSize(), 0);
    }

    @Test
    public void nowAndNextWidgetsShowTheCurrentAndTheNextPrayer() throws Exception {
        int[] now = {place(NowWidgetProvider.class, R.layout.app_widget_now), place(NowResizeWidgetProvider.class, R.layout.app_widget_now)};
        int[] next = {place(NextWidgetProvider.class, R.layout.app_widget_next), place(NextResizeWidgetProvider.class, R.layout.app_widget_next)};
        SharedAppData today = prayerTimes(SharedUserData.getInstance().mLocations.get(0));
        int current = SharedUserData.getInstance().getCurrentNowTimePrayer(today.prayerTimingsList);
        for (int i = 0; i < 2; i++) {
            shows(widgets.getViewFor(now[i]), "now_", today, current);
            // The next prayer wraps from Isha, index 6, to Qiyam, index 0.
            shows(widgets.getViewFor(next[i]), "next_", today, (current + 1) % 7);
        }
    }

    private void shows(View view, String prefix, SharedAppData today, int prayer) {
        String time = today.prayerTimingsList.get(prayer).getPrayerTime();
        assertEquals(today.prayerTimingsList.get(prayer).getPrayerName(), text(view, prefix + "prayer").getText().toString());
        assertEquals(time.substring(0, 2), text(view, prefix + "hour").getText().toString());
        // Now and Next show the minutes without am/pm, so only characters 3-5 are compared.
        assertEquals(time.substring(3, 5), text(view, prefix + "min").getText().toString());
        assertNotEquals(0f, text(view, prefix + "hour").getTextSize(), 0);
    }

    /** Places a widget as the home screen does; its update starts the service that draws it. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        // Creating the widget triggers its provider's update, which starts the drawing service.
        // place runs that service at once, so the view exists when it returns.
        int id = widgets.createWidget(provider, layout);
        runStartedService();
        return id;
    }

    @SuppressWarnings("unchecked")
    private void runStartedService() throws Exception {
        // Takes the next started service not yet consumed, resolves its class by name and runs one
        // start command with that intent.
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private TextView text(View view, String name) {
        // Ids are resolved by name at run time because the names are built from prefixes and row
        // stems.
        return (TextView) view.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }
}
