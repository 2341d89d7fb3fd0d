package com.belsavik.pray.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.database.LocationDataBase;
import com.belsavik.pray.library.model.Country;
import com.belsavik.pray.library.model.PrayLocation;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server, clears the library's static singletons and waits for tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class PrayTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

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

    /** Runs the main looper until the condition holds: tasks finish on real threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's first start: the country and the city picked in its dialogs, then its Today page. */
    protected static com.obnorel.ramadan.sehrIftaar.MainActivity startIn(String country, String city) {
        com.obnorel.ramadan.sehrIftaar.MainActivity activity =
                Robolectric.buildActivity(com.obnorel.ramadan.sehrIftaar.MainActivity.class).setup().get();
        pick(activity, "fragment_countries", country);
        pick(activity, "fragment_cities", city);
        waitUntil(() -> activity.findViewById(R.id.main_prayers_list) != null);
        return activity;
    }

    /** The launcher's start with saved locations (country, city, ...): the first one is its city. */
    protected static com.obnorel.ramadan.sehrIftaar.MainActivity startWith(String... places) {
        LocationDataBase db = LocationDataBase.getInstance(RuntimeEnvironment.getApplication());
        SharedUserData user = SharedUserData.getInstance();
        for (int i = 0; i < places.length; i += 2) {
            Country country = db.getCountryObject(places[i]);
            user.mLocations.add(new PrayLocation(db.getCityObject(country.getCountryCode(), places[i + 1], null), country));
        }
        user.country = user.mLocations.get(0).getCountry();
        user.city = user.mLocations.get(0).getCity();
        com.obnorel.ramadan.sehrIftaar.MainActivity activity =
                Robolectric.buildActivity(com.obnorel.ramadan.sehrIftaar.MainActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.main_prayers_list) != null);
        return activity;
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
}
