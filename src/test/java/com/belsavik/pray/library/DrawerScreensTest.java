/*
 * Checks four screens that the drawer opens after a first start in Karachi: the duas list, the
 * names pager with its own side list, the settings screen and the about screen. Each test reaches
 * its screen through open from PrayTestBase, which fails if the drawer entry starts a different
 * activity. The duas and names screens are checked against the app's string arrays. Settings are
 * checked through the values the SharedUserData singleton holds after the preferences are written.
 * The about screen is checked through the intents its two links start.
 */
package com.belsavik.pray.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavik.pray.library.data.SharedUserData;

import org.junit.Test;

/** The screens of the drawer that show texts and links: duas, names, settings, about. */
public class DrawerScreensTest extends PrayTestBase {

    @Test
    public void duasShowArabicInTheQuranFontWithTheTranslationAndATapTogglesARow() {
        DuasActivity duas = open(startIn("Pakistan", "Karachi"), R.id.open_duas_container, DuasActivity.class);
        ListView list = (ListView) duas.findViewById(R.id.main_duas_list);
        // The list has one row for each entry of the dua_arabic array.
        assertEquals(duas.getResources().getStringArray(R.array.dua_arabic).length, list.getCount());
        // Rows are laid out later, so this waits until at least two rows exist before reading
        // child 1, which is position 1 only while the list is unscrolled.
        waitUntil(() -> list.getChildCount() > 1);
        View row = list.getChildAt(1);
        TextView arabic = (TextView) row.findViewById(R.id.ipray_cell_dua_arabic);
        assertEquals(duas.getResources().getStringArray(R.array.dua_arabic)[1], arabic.getText().toString());
        // This only checks that some font other than the default is set, not which one.
        assertNotEquals(Typeface.DEFAULT, arabic.getTypeface());
        assertEquals(duas.getResources().getStringArray(R.array.dua_translation)[1], text(row, R.id.ipray_cell_dua_translation));
        // The tapped row is marked (activated), a second tap clears it.
        for (boolean marked : new boolean[] {true, false}) {
            // The child index is the position minus the first visible position, so the click
            // passes position 1's own view even if the list has scrolled.
            list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 1);
            waitUntil(() -> true);
            // On the first pass the row must be checked and activated, and on the second it must
            // be neither; the list's check state and the view's activated flag must agree.
            assertEquals(marked, list.isItemChecked(1));
            assertEquals(marked, list.getChildAt(1 - list.getFirstVisiblePosition()).isActivated());
        }
    }

    @Test
    public void aTapOnANameInTheDrawerListMovesThePager() {
        NamesActivity names = open(startIn("Pakistan", "Karachi"), R.id.open_names_container, NamesActivity.class);
        ViewPager pager = (ViewPager) names.findViewById(R.id.names_pager);
        ListView drawer = (ListView) names.findViewById(R.id.start_drawer);
        String[] transliterations = names.getResources().getStringArray(R.array.allah_names_transliteration);
        assertEquals(transliterations.length, pager.getAdapter().getCount());
        assertEquals(transliterations.length, drawer.getCount());
        // getChildAt(3) is position 3 only if the first four rows are laid out and the list is
        // unscrolled.
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        waitUntil(() -> pager.getCurrentItem() == 3);
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
        // which finds the page at position 3.
        View page = names.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.names_pager + ":3").getView();
        assertEquals(transliterations[3], text(page, R.id.names_transliteration));
        // The side list's title for a name is the same text that the page shows as its
        // translation.
        assertEquals(((TextView) drawer.getChildAt(3).findViewById(R.id.names_item_title)).getText(),
                ((TextView) page.findViewById(R.id.names_translation)).getText());
    }

    @Test
    public void eachSettingWrittenIsReadBackByTheApp() {
        SettingsActivity settings = open(startIn("Pakistan", "Karachi"), R.id.open_settings_container, SettingsActivity.class);
        ((ListPreference) settings.findPreference(settings.getString(R.string.prefs_last_pray_method))).setValue("1");
        ((ListPreference) settings.findPreference(settings.getString(R.string.prefs_asr_pray_method))).setValue("1");
        ((ListPreference) settings.findPreference(settings.getString(R.string.prefs_hijri_correction))).setValue("-1");
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.prefs_isha_15hrs_after_maghrib))).setChecked(true);
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.prefs_fajr_15hrs_before_sunrise))).setChecked(true);
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.prefs_qiyam_15hrs_before_fajr))).setChecked(false);
        // Each setValue or setChecked writes its preference at once; the wait lets any posted work
        // run before SharedUserData is read.
        waitUntil(() -> true);
        SharedUserData user = SharedUserData.getInstance();
        // The string values "1", "1" and "-1" must come back as ints. The qiyam box is set
        // opposite to the other two, so a swapped mapping between boxes and flags would fail.
        assertEquals(1, user.calculationMethod);
        assertEquals(1, user.juristic);
        assertEquals(-1, user.dateOffset);
        assertTrue(user.isIsha90AfterMaghrib && user.isFajr90BeforeSunrise && !user.isQiyam90BeforeFajr);
    }

    @Test
    public void theTwoLinksOfAboutOpen() {
        AboutActivity about = open(startIn("Pakistan", "Karachi"), R.id.open_about_container, AboutActivity.class);
        about.findViewById(R.id.about_twitter).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call after the second
        // click yields the second link's intent.
        Intent twitter = shadowOf(about).getNextStartedActivity();
        about.findViewById(R.id.about_fb).performClick();
        Intent facebook = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        // Only the host is checked, so any path or profile name under it passes.
        assertEquals("twitter.com", twitter.getData().getHost());
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("facebook.com", facebook.getData().getHost());
    }
}
