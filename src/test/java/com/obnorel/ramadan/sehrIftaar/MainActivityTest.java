package com.obnorel.ramadan.sehrIftaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavik.pray.library.PrayTestBase;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.database.LocationDataBase;
import com.belsavik.pray.library.model.PrayLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainActivityTest extends PrayTestBase {

    @Test
    public void firstStartAsksForCountryAndCityThenShowsTheirDay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(activity, "fragment_countries", "Pakistan");
        pick(activity, "fragment_cities", "Karachi");
        ListView prayers = today(activity);
        assertEquals(7, prayers.getAdapter().getCount());
        // Dhuhr in Karachi (67.0 E, GMT+5) is within 20 minutes of 12:32 pm all year round.
        int dhuhr = minutes(time(prayers, 3));
        assertTrue(time(prayers, 3), Math.abs(dhuhr - (12 * 60 + 32)) <= 20);
        // The Sehr/Iftaar build shows Fajr as now and Maghrib as next.
        assertEquals(time(prayers, 1), text(activity, R.id.main_now_time) + text(activity, R.id.main_now_ampm));
        assertEquals(time(prayers, 5), text(activity, R.id.main_next_time) + text(activity, R.id.main_next_ampm));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Karachi", toolbar.getTitle());
        List<String> months = Arrays.asList(activity.getResources().getStringArray(R.array.islamic_months));
        String hijri = toolbar.getSubtitle().toString();
        assertTrue(hijri, months.contains(hijri.substring(0, hijri.lastIndexOf(' '))) && hijri.matches(".* \\d{1,2},14\\d\\d"));
    }

    @Test
    @Config(shadows = KarachiGeocoder.class)
    public void aLocationFixMakesTheGeocodedCityTheFirstLocation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        LocationManager locationManager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.86);
        fix.setLongitude(67.01);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity activity = controller.setup().get();
        today(activity);
        ListView drawer = (ListView) activity.findViewById(R.id.start_drawer);
        assertEquals("Karachi, Pakistan", drawer.getAdapter().getItem(0).toString());
        assertEquals(24.8607, SharedUserData.getInstance().mLocations.get(0).getCity().getPosition().latitude, 1e-6);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_countries"));
    }

    @Test
    public void savedUserDataComesBackAndPreferencesMoveTheTimesAndAlarms() {
        // An earlier session with Karachi and its Asr alarm on leaves them in "UserData".
        LocationDataBase db = LocationDataBase.getInstance(RuntimeEnvironment.getApplication());
        PrayLocation karachi = new PrayLocation(db.getCityObject(92, "Karachi", null), db.getCountryObject("Pakistan"));
        karachi.getAlarmsArray()[4] = true;
        SharedUserData.getInstance().mLocations.add(karachi);
        ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class).setup();
        today(earlier.get());
        earlier.pause().stop().destroy();
        SharedUserData.instance = null;

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView prayers = today(activity);
        assertEquals("Karachi", SharedUserData.getInstance().mLocations.get(0).getCity().getCityName());
        assertTrue(SharedUserData.getInstance().mLocations.get(0).getAlarmsArray()[4]);
        int shafiiAsr = minutes(time(prayers, 4));
        assertEquals(shafiiAsr, asrAlarm(activity));

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.prefs_asr_pray_method), "1").commit();
        controller.pause().resume();
        waitUntil(() -> true);
        int hanafiAsr = minutes(time(prayers, 4));
        assertTrue(hanafiAsr - shafiiAsr > 30);
        assertEquals(hanafiAsr, asrAlarm(activity));
    }

    /** Geocodes every point to Karachi, as a device's geocoder would near 24.86 N 67.01 E. */
    @Implements(Geocoder.class)
    public static class KarachiGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Karachi");
            address.setAdminArea("Sindh");
            address.setCountryName("Pakistan");
            return Collections.singletonList(address);
        }
    }

    private static void pick(MainActivity activity, String tag, String item) {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
            }
        }
    }

    /** Waits for the Today page and gives its list of prayers. */
    private static ListView today(MainActivity activity) {
        waitUntil(() -> activity.findViewById(R.id.main_prayers_list) != null);
        return (ListView) activity.findViewById(R.id.main_prayers_list);
    }

    /** The time a row shows, e.g. "12:34 pm". */
    private static String time(ListView prayers, int position) {
        View row = prayers.getAdapter().getView(position, null, prayers);
        return ((TextView) row.findViewById(R.id.ipray_cell_today_prayhour)).getText() + ":"
                + ((TextView) row.findViewById(R.id.ipray_cell_today_prayminute)).getText()
                + ((TextView) row.findViewById(R.id.ipray_cell_today_pray_ampm)).getText().toString().toLowerCase(Locale.ROOT);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().toLowerCase(Locale.ROOT);
    }

    private static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) % 12 * 60 + (time.endsWith("pm") ? 720 : 0)
                + Integer.parseInt(time.substring(3, 5));
    }

    /** The minute of the day at which the Asr alarm of the first location goes off. */
    private static int asrAlarm(MainActivity activity) {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        return at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
    }
}
