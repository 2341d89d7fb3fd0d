/*
 * Drives the main activity of the Sehr/Iftaar build end to end under Robolectric. It covers
 * choosing a first location by country and city or from a GPS fix, the seven prayer rows and the
 * now/next header, and saved locations and alarms surviving a restart. It also covers a preference
 * moving Asr, the drawer's entries and apps list, sharing, the free app's one-location limit, the
 * back-button sequence and the ads. Each test builds its own activity, mostly through PrayTestBase
 * helpers, and reads results both from views and from the SharedUserData singleton. Asynchronous
 * work is awaited with waitUntil or by idling the main looper, not by fixed sleeps.
 * KarachiGeocoder replaces the platform Geocoder only in the test whose @Config names it, and
 * startAt primes the LocationManager before setup so the activity sees the fix as it is created.
 */
package com.obnorel.ramadan.sehrIftaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavik.pray.library.AboutActivity;
import com.belsavik.pray.library.CalendarActivity;
import com.belsavik.pray.library.CompassActivity;
import com.belsavik.pray.library.DuasActivity;
import com.belsavik.pray.library.LocationsListActivity;
import com.belsavik.pray.library.NamesActivity;
import com.belsavik.pray.library.PrayTestBase;
import com.belsavik.pray.library.SettingsActivity;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.utils.Utils;
import com.belsavik.socialnetwork.SignInActivity;
import com.google.android.gms.ads.AdView;
import com.playhaven.android.view.FullScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainActivityTest extends PrayTestBase {

    @Test
    public void firstStartAsksForCountryAndCityThenShowsTheirDay() {
        MainActivity activity = startIn("Pakistan", "Karachi");
        ListView prayers = today(activity);
        // Rows are indexed from 0, and these tests read row 1 as Fajr, 3 as Dhuhr, 4 as Asr and 5
        // as Maghrib, so reordering the rows breaks every test that follows.
        assertEquals(7, prayers.getAdapter().getCount());
        // Dhuhr in Karachi (67.0 E, GMT+5) is within 20 minutes of 12:32 pm all year round.
        int dhuhr = minutes(time(prayers, 3));
        // The target is 12 * 60 + 32 = 752 minutes past midnight. A shown 12:45 pm gives 765,
        // which is 13 off and inside the 20-minute window. The row text doubles as the failure
        // message.
        assertTrue(time(prayers, 3), Math.abs(dhuhr - (12 * 60 + 32)) <= 20);
        // The Sehr/Iftaar build shows Fajr as now and Maghrib as next.
        assertEquals(time(prayers, 1), text(activity, R.id.main_now_time) + text(activity, R.id.main_now_ampm));
        // text() lowercases each header piece, and the two pieces are joined with no space, so the
        // row's time string must equal that joined lowercase form exactly.
        assertEquals(time(prayers, 5), text(activity, R.id.main_next_time) + text(activity, R.id.main_next_ampm));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The toolbar title is the bare city name, while the drawer rows add the country.
        assertEquals("Karachi", toolbar.getTitle());
        List<String> months = Arrays.asList(activity.getResources().getStringArray(R.array.islamic_months));
        String hijri = toolbar.getSubtitle().toString();
        // The subtitle must be a name from islamic_months, then a space, a 1–2 digit day, a comma
        // and a 14xx year. For example, "<month> 9,1445" is cut at its last space, so a month name
        // that itself contains spaces still matches whole.
        assertTrue(hijri, months.contains(hijri.substring(0, hijri.lastIndexOf(' '))) && hijri.matches(".* \\d{1,2},14\\d\\d"));
    }

    @Test
    @Config(shadows = KarachiGeocoder.class)
    public void aLocationFixMakesTheGeocodedCityTheFirstLocation() {
        // A first start out in Sindh, 160 km north of Karachi: neither lookup names a town, so the country list shows.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 26.3 N lies north of 25, so KarachiGeocoder gives no locality and the manual country and
        // city choice follows.
        fix.setLatitude(26.3);
        fix.setLongitude(67.01);
        MainActivity ruralStart = startAt(fix);
        pick(ruralStart, "fragment_countries", "Pakistan");
        // Quetta, not Karachi, is picked by hand, so a Karachi first row later can only come from
        // the geocoded fix.
        pick(ruralStart, "fragment_cities", "Quetta");
        today(ruralStart);

        // The same Location object is moved south of 25 N, so the geocoder names Karachi on the
        // next start.
        fix.setLatitude(24.86);
        MainActivity activity = startAt(fix);
        today(activity);
        ListView drawer = (ListView) activity.findViewById(R.id.start_drawer);
        // Karachi takes index 0 even though Quetta was the city picked in the earlier start.
        assertEquals("Karachi, Pakistan", drawer.getAdapter().getItem(0).toString());
        // 24.8607 differs from the fix's 24.86 by 0.0007, far beyond the 1e-6 tolerance, so the
        // stored position cannot be the raw fix copied in.
        assertEquals(24.8607, SharedUserData.getInstance().mLocations.get(0).getCity().getPosition().latitude, 1e-6);
        // With a locality named, the country picker is never shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_countries"));
    }

    @Test
    public void savedUserDataComesBackAndPreferencesMoveTheTimesAndAlarms() {
        // An earlier session with Karachi and its Asr alarm on leaves them in "UserData".
        addLocation("Pakistan", "Karachi").getAlarmsArray()[4] = true;
        // A name in any script comes back whole.
        SharedUserData.getInstance().mLocations.get(0).getCity().setCityName("Karachi \u06a9\u0631\u0627\u0686\u06cc");
        // The earlier activity runs its whole lifecycle through pause, stop and destroy before the
        // singleton is dropped.
        ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class).setup();
        today(earlier.get());
        earlier.pause().stop().destroy();
        // Clearing the singleton means the values checked below cannot be the ones still held in
        // memory from the earlier session.
        SharedUserData.instance = null;

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView prayers = today(activity);
        assertEquals("Karachi \u06a9\u0631\u0627\u0686\u06cc", SharedUserData.getInstance().mLocations.get(0).getCity().getCityName());
        assertTrue(SharedUserData.getInstance().mLocations.get(0).getAlarmsArray()[4]);
        int shafiiAsr = minutes(time(prayers, 4));
        // The scheduled Asr alarm must fall on the very minute the Asr row shows.
        assertEquals(shafiiAsr, asrAlarm(activity));

        // commit writes synchronously, so the new value is in place before the pause/resume below.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.prefs_asr_pray_method), "1").commit();
        // This test relies on a pause/resume cycle alone to make the new setting take effect, with
        // no restart of the activity.
        controller.pause().resume();
        waitUntil(() -> true);
        // prayers is the ListView found before the resume, so that same view must have been
        // refreshed in place.
        int hanafiAsr = minutes(time(prayers, 4));
        // Setting "1" moves Asr more than 30 minutes later, for example 950 to 1002 minutes, a gap
        // of 52.
        assertTrue(hanafiAsr - shafiiAsr > 30);
        assertEquals(hanafiAsr, asrAlarm(activity));
    }

    @Test
    public void theDrawerMovesThePagerOpensEachScreenAndListsTheNetworksApps() {
        MainActivity activity = startIn("Pakistan", "Karachi");
        ListView drawer = (ListView) activity.findViewById(R.id.start_drawer);
        assertEquals("Karachi, Pakistan", drawer.getItemAtPosition(0).toString());
        Utils.IS_PAID = true; // the paid app adds a second location; each start sets it back
        // Add location goes through the same country then city choice as a first start.
        shadowOf(activity).clickMenuItem(R.id.action_add_location);
        pick(activity, "fragment_countries", "Pakistan");
        pick(activity, "fragment_cities", "Lahore");
        // The second drawer row appears only after the pick is handled, so the test waits for it.
        waitUntil(() -> drawer.getCount() == 2);
        // Drawer row 1 must turn the pager to page 1, so drawer rows and pager pages share their
        // indexes.
        drawer.performItemClick(null, 1, 1);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        // entries and screens are parallel arrays: a click on entries[i] must start screens[i], so
        // both keep the same length and order.
        int[] entries = {R.id.edit_locations_container, R.id.open_calendar_container, R.id.open_compass_container,
                R.id.open_duas_container, R.id.open_muslims_live_container, R.id.open_settings_container,
                R.id.open_about_container, R.id.open_names_container};
        Class<?>[] screens = {LocationsListActivity.class, CalendarActivity.class, CompassActivity.class, DuasActivity.class,
                SignInActivity.class, SettingsActivity.class, AboutActivity.class, NamesActivity.class};
        // Clearing the queue makes each getNextStartedActivity in the loop return the start caused
        // by that iteration's click.
        shadowOf(activity).clearNextStartedActivities();
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // The server's apps list: this app opens through its main activity's action, another goes to its store page.
        LinearLayout holder = (LinearLayout) activity.findViewById(R.id.drawer_linear_layout);
        // The apps list is added to the drawer only when the server's reply arrives, so its
        // presence is awaited.
        waitUntil(() -> holder.findViewById(R.id.apps_list) != null);
        ListView apps = (ListView) holder.findViewById(R.id.apps_list);
        // The server's list yields three rows.
        assertEquals(3, apps.getCount());
        // Row 0 is checked by resolving its intent, so the intent only has to resolve to
        // MainActivity, not name it directly.
        apps.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), activity.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // Row 1 is another app and opens its store page by package id.
        apps.performItemClick(null, 1, 1);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.qiblafinder",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void restoredLocationsTheDrawerAndAddLocationWorkWhileGeocodingAfterAFarJumpAndAfterARotation() {
        // Four saved locations give four pager pages, indexes 0 to 3.
        for (String city : new String[] {"Karachi", "Lahore", "Islamabad", "Quetta"}) {
            addLocation("Pakistan", city);
        }
        // A slow geocoding at the start: the restored rows show before there is a pager.
        PausedExecutorService geocoding = new PausedExecutorService();
        // AsyncTasks queue on this paused executor and stay pending until runAll, so the drawer
        // click and add location below happen while geocoding is still outstanding.
        ShadowPausedAsyncTask.overrideExecutor(geocoding);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView drawer = (ListView) activity.findViewById(R.id.start_drawer);
        // Row 2 is clicked before any pager exists, and the assertion further down shows the click
        // is dropped, not deferred.
        drawer.performItemClick(null, 2, 2);
        shadowOf(activity).clickMenuItem(R.id.action_add_location);
        // Releases the queued geocoding work.
        geocoding.runAll();
        // Restores the default executor so later AsyncTasks run without a manual runAll.
        ShadowPausedAsyncTask.overrideExecutor(null);
        today(activity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The early click on row 2 left the pager on page 0.
        assertEquals(0, pager.getCurrentItem());
        // From the first page straight to the last.
        drawer.performItemClick(null, 3, 3);
        // A jump of three pages in one step lands on the last page.
        assertEquals(3, pager.getCurrentItem());
        // Lets the work posted by the jump run before the rotation.
        shadowOf(Looper.getMainLooper()).idle();

        // After a rotation the new pager takes back the kept pages, and add location still asks for a country.
        MainActivity rotated = controller.recreate().get();
        today(rotated);
        shadowOf(rotated).clickMenuItem(R.id.action_add_location);
        // Add location must still begin with fragment_countries on the recreated activity.
        waitUntil(() -> rotated.getSupportFragmentManager().findFragmentByTag("fragment_countries") != null);
    }

    @Test
    public void theMenuSharesAScreenshotToOthersAndToMuslimsLiveAfterSignInAndAddsNoSecondLocationInTheFreeApp() throws Exception {
        // The account exists before the activity starts and is signed into only when the Muslims
        // Live share asks for it.
        String email = newAccount();
        MainActivity activity = startIn("Pakistan", "Karachi");
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.action_share_others);
        // The started intent is a chooser, and the actual share intent travels in its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals("Shared via https://play.google.com/store/apps/details?id=com.obnorel.ramadan.sehrIftaar",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Reading the file through the URI's path only works when that path is the screenshot file
        // on disk.
        byte[] jpeg = Files.readAllBytes(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        // Muslims Live asks for the sign-in first, then the post with the picture reaches the server.
        shadowOf(activity).clickMenuItem(R.id.action_share_muslims_live);
        Intent signInFirst = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signInFirst.getComponent().getClassName());
        // The sign-in screen must be finishing once the credentials are entered.
        assertTrue(signIn(signInFirst, email, PASSWORD).isFinishing());
        // The account is new, so the first item of page 0 is the post the share just made.
        JSONObject post = new JSONArray(call("list_posts.php",
                new JSONObject().put("user_id", userId()).put("post_types", 1).put("page_no", 0))).getJSONObject(0);
        assertEquals("Shared via https://play.google.com/store/apps/details?id=com.obnorel.ramadan.sehrIftaar", post.getString("title"));
        assertEquals(4, post.getInt("app_id"));
        // The post's image field is a file name under the server's images path, and the downloaded
        // bytes must also start as a JPEG.
        byte[] picture = new URL("http://api.social-server.example/images/" + post.getString("image")).openStream().readAllBytes();
        assertTrue(picture.length > 2 && picture[0] == (byte) 0xFF && picture[1] == (byte) 0xD8);

        // The free app keeps one location: a second one shows the pro dialog, whose buy opens the store.
        shadowOf(activity).clickMenuItem(R.id.action_add_location);
        pick(activity, "fragment_countries", "Pakistan");
        pick(activity, "fragment_cities", "Lahore");
        AlertDialog pro = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.this_is_pro_feature), shadowOf(pro).getMessage());
        // The Lahore pick is refused and the list keeps its single location.
        assertEquals(1, SharedUserData.getInstance().mLocations.size());
        // Buy on the pro dialog leads to the pro app's market page.
        pro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertEquals("http://market.android.com/details?id=com.obnorel.prayer.times.pro",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheDrawerThenAsksForARatingWhileDueThenExits() {
        MainActivity activity = startIn("Pakistan", "Karachi");
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View container = activity.findViewById(R.id.drawer_container);
        // The drawer slides as frames are drawn; Robolectric draws none, so the test runs its scroll.
        activity.findViewById(R.id.drawer_icon).performClick();
        // Each computeScroll advances the drawer's slide one step, so the wait ends once the
        // drawer is fully open.
        waitUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(container);
        });
        // The first back only closes the open drawer.
        activity.onBackPressed();
        waitUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(container);
        });
        // No exit prompt appears while back is spent on the drawer.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_exit"));

        // The second back, with the drawer shut, brings up the fragment_exit rating prompt.
        activity.onBackPressed();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_exit") != null);
        DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_exit");
        // The queue is cleared so the next started activity is the one the positive button opens.
        shadowOf(activity).clearNextStartedActivities();
        ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertEquals("http://market.android.com/details?id=com.obnorel.ramadan.sehrIftaar",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Choosing to rate opens the store but leaves the app running.
        assertFalse(activity.isFinishing());

        // After rating, the third back exits: the FullScreen screen starts and the activity
        // finishes, with no prompt in between.
        activity.onBackPressed();
        assertEquals(FullScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStartPlacesTheBannerBelowThePagesAndOpensTheFullScreenAd() {
        // A plain start with nothing saved and no fix.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_countries") != null);
        // The full-screen ad starts at launch, before any location is chosen.
        assertEquals(FullScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        pick(activity, "fragment_countries", "Pakistan");
        pick(activity, "fragment_cities", "Karachi");
        assertEquals(7, today(activity).getAdapter().getCount());
        LinearLayout ads = (LinearLayout) activity.findViewById(R.id.adsContainer);
        // The container holds exactly one child, the AdView banner.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // The progress container is gone once the day's rows show.
        assertEquals(View.GONE, activity.findViewById(R.id.progressContainer).getVisibility());
    }

    /** Geocodes points to Karachi, as a device's geocoder would near 24.86 N 67.01 E; north of 25 N it names no town. */
    @Implements(Geocoder.class)
    public static class KarachiGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            // Only the locality depends on the point, so 26.3 N still yields Sindh, Pakistan but
            // no town.
            address.setLocality(latitude < 25 ? "Karachi" : null);
            address.setAdminArea("Sindh");
            address.setCountryName("Pakistan");
            // The list always holds exactly one address, whatever maxResults asks for.
            return Collections.singletonList(address);
        }
    }

    /** The launcher's start with that GPS fix. */
    private static MainActivity startAt(Location fix) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // controller.get() returns the activity before onCreate, so the location manager is primed
        // before setup runs it.
        LocationManager locationManager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled as well as hold the last known fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return controller.setup().get();
    }

    /**
     * Lowercasing uses Locale.ROOT, so the result does not change with the JVM's default locale.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().toLowerCase(Locale.ROOT);
    }

    /** The minute of the day at which the Asr alarm of the first location goes off. */
    private static int asrAlarm(MainActivity activity) {
        return minuteOfDay(alarm(activity, 4).triggerAtTime);
    }
}
