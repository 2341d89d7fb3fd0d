package com.belsavik.pray.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavik.pray.library.data.SharedAppData;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.database.LocationDataBase;
import com.belsavik.pray.library.model.Country;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.utils.Utils;
import com.belsavik.socialnetwork.SocialTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

/** Also clears the prayer library's static singletons, and reaches the launcher's screens. */
public abstract class PrayTestBase extends SocialTestBase {

    /**
     * The singletons outlive a test within the same class loader. An installed app is signed,
     * and the launcher logs its key hash at start.
     */
    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("00")};
        SharedUserData.instance = null;
        Field db = LocationDataBase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** The launcher's first start: the country and the city picked in its dialogs, then its Today page. */
    protected static com.obnorel.ramadan.sehrIftaar.MainActivity startIn(String country, String city) {
        com.obnorel.ramadan.sehrIftaar.MainActivity activity =
                Robolectric.buildActivity(com.obnorel.ramadan.sehrIftaar.MainActivity.class).setup().get();
        pick(activity, "fragment_countries", country);
        pick(activity, "fragment_cities", city);
        today(activity);
        return activity;
    }

    /** The launcher's start with saved locations (country, city, ...): the first one is its city. */
    protected static com.obnorel.ramadan.sehrIftaar.MainActivity startWith(String... places) {
        for (int i = 0; i < places.length; i += 2) {
            addLocation(places[i], places[i + 1]);
        }
        com.obnorel.ramadan.sehrIftaar.MainActivity activity =
                Robolectric.buildActivity(com.obnorel.ramadan.sehrIftaar.MainActivity.class).setup().get();
        today(activity);
        return activity;
    }

    /** Adds the bundled database's city to the user's locations; the first one is also the user's city. */
    protected static PrayLocation addLocation(String countryName, String cityName) {
        LocationDataBase db = LocationDataBase.getInstance(RuntimeEnvironment.getApplication());
        Country country = db.getCountryObject(countryName);
        PrayLocation location = new PrayLocation(db.getCityObject(country.getCountryCode(), cityName, null), country);
        SharedUserData user = SharedUserData.getInstance();
        if (user.mLocations.isEmpty()) {
            user.country = country;
            user.city = location.getCity();
        }
        user.mLocations.add(location);
        return location;
    }

    /** Taps the list item of the dialog fragment with that tag, once it shows. */
    protected static void pick(FragmentActivity activity, String tag, String item) {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ListView items = ((AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
            }
        }
    }

    /** Taps a drawer entry and starts the screen that it asks for. */
    protected static <T extends Activity> T open(Activity from, int entryId, Class<T> screen) {
        from.findViewById(entryId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the Today page and gives its list of prayers. */
    protected static ListView today(Activity activity) {
        waitUntil(() -> activity.findViewById(R.id.main_prayers_list) != null);
        return (ListView) activity.findViewById(R.id.main_prayers_list);
    }

    /** The time a row shows, e.g. "12:34 pm". */
    protected static String time(ListView prayers, int position) {
        View row = prayers.getAdapter().getView(position, null, prayers);
        return ((TextView) row.findViewById(R.id.ipray_cell_today_prayhour)).getText() + ":"
                + ((TextView) row.findViewById(R.id.ipray_cell_today_prayminute)).getText()
                + ((TextView) row.findViewById(R.id.ipray_cell_today_pray_ampm)).getText().toString().toLowerCase(Locale.ROOT);
    }

    /** The minute of the day of a time such as "12:34 pm". */
    public static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) % 12 * 60 + (time.endsWith("pm") ? 720 : 0)
                + Integer.parseInt(time.substring(3, 5));
    }

    protected static int minuteOfDay(long millis) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(millis);
        return at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
    }

    /** The scheduled alarm of that prayer, or null. */
    protected static ScheduledAlarm alarm(Context context, int prayer) {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(Utils.ALARM_ID, -1) == prayer) {
                return alarm;
            }
        }
        return null;
    }

    /** The location's dates and prayer times as the app works them out. */
    protected static SharedAppData prayerTimes(PrayLocation location) {
        SharedAppData appData = new SharedAppData(location);
        appData.calculateDates();
        appData.getPrayerTimes(RuntimeEnvironment.getApplication());
        return appData;
    }
}
