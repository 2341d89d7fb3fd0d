/*
 * Starts with three saved locations and checks the locations screen in a phone layout and then a
 * tablet layout. Checked rows are deleted. On the tablet, a tap on the map must show the closest
 * city found by the geocoder, and that city must be added to the list. Adding a second location
 * must then show the paid-feature message. The LondonGeocoder shadow, applied through @Config to
 * this test only, replaces Geocoder.getFromLocation and records whether it ever ran on the main
 * looper.
 */
package com.belsavik.pray.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavik.pray.library.data.SharedUserData;
import com.obnorel.ramadan.sehrIftaar.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocationsListActivityTest extends PrayTestBase {

    @Test
    @Config(shadows = LondonGeocoder.class)
    public void theCheckedLocationsAreDeletedAndOnATabletAMapTapNamesTheClosestCityThatAddPutsInTheList() {
        // A paid user's saved locations.
        MainActivity main = startWith("Pakistan", "Karachi", "Pakistan", "Lahore", "Pakistan", "Quetta");
        LocationsListActivity locations = open(main, R.id.edit_locations_container, LocationsListActivity.class);
        // startWith makes the first saved location the user's city, and the screen shows it as the
        // automatic city.
        assertEquals("Karachi, Pakistan", text(locations, R.id.ipray_city_automatic_city));
        ListView list = (ListView) locations.findViewById(R.id.cities_list);
        assertEquals(3, list.getCount());
        // Checking positions 0 and 2 (Karachi and Quetta) leaves only Lahore after the delete.
        tap(list, 0);
        tap(list, 2);
        assertEquals(View.VISIBLE, locations.findViewById(R.id.btn_delete_city).getVisibility());
        locations.findViewById(R.id.btn_delete_city).performClick();
        assertEquals(1, list.getCount());
        assertEquals("Lahore, Pakistan", SharedUserData.getInstance().mLocations.get(0).toString());

        // On a tablet the list stands beside the detail with the map.
        RuntimeEnvironment.setQualifiers("sw600dp-w960dp-h600dp");
        LocationsListActivity tablet = open(main, R.id.edit_locations_container, LocationsListActivity.class);
        ListView tabletList = (ListView) tablet.findViewById(R.id.cities_list);
        // Deletes Lahore, the one location left, so the list is empty before the map is used.
        tap(tabletList, 0);
        tablet.findViewById(R.id.btn_delete_city).performClick();
        assertEquals(0, tabletList.getCount());

        // The map stand-in shows the whole world: a tap where London lies.
        View map = tablet.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Assumes a world map centred at (0, 0) where the map's width spans 360 degrees and a
        // degree is the same number of pixels on both axes. The longitude -0.1278 moves a little
        // left of centre, and the latitude 51.5074 moves up because screen y grows downward.
        float x = map.getWidth() / 2f + (float) (-0.1278 * map.getWidth() / 360);
        float y = map.getHeight() / 2f - (float) (51.5074 * map.getWidth() / 360);
        // Only an ACTION_UP is sent, with both times and the meta state at 0.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The expected text joins the locality and country of the city result, so a screen that
        // used only the country-only first address would not match.
        waitUntil(() -> "London, United Kingdom".equals(text(tablet, R.id.closest_city)));
        // The geocoder, which may go to the network, is never asked on the UI thread.
        assertFalse(LondonGeocoder.askedOnUiThread);
        tablet.findViewById(R.id.btn_add_city).performClick();
        waitUntil(() -> tabletList.getCount() == 1);
        assertEquals("London, United Kingdom", tabletList.getItemAtPosition(0).toString());

        // The free app keeps one location.
        tablet.findViewById(R.id.btn_add_city).performClick();
        String pro = tablet.getString(R.string.this_is_pro_feature);
        // With one location already saved, a second add shows the paid-feature dialog instead of
        // adding.
        waitUntil(() -> pro.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(1, SharedUserData.getInstance().mLocations.size());
    }

    /**
     * Answers as a device's geocoder may near London: first a coarse result with the country only,
     * then the city.
     */
    @Implements(Geocoder.class)
    public static class LondonGeocoder {
        /**
         * This field is static and is never reset in this class, so once set it stays set.
         */
        static boolean askedOnUiThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Because of |=, any single call on the main looper marks it, and later calls from
            // other threads cannot clear it.
            askedOnUiThread |= Looper.myLooper() == Looper.getMainLooper();
            Address country = new Address(Locale.ENGLISH);
            country.setCountryName("United Kingdom");
            Address city = new Address(Locale.ENGLISH);
            city.setLocality("London");
            city.setAdminArea("England");
            city.setCountryName("United Kingdom");
            // Returns at most maxResults addresses: a request for 1 gets only the country-only
            // result, 2 or more gets both, and a negative count makes subList throw.
            return Arrays.asList(country, city).subList(0, Math.min(maxResults, 2));
        }
    }

    private static void tap(ListView list, int position) {
        // Waits until the row is laid out; the child index equals the position only while the list
        // is unscrolled.
        waitUntil(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static String text(LocationsListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
