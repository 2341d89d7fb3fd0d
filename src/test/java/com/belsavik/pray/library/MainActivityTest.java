/*
 * Builds the library's MainActivity without picking any place and checks the refused-licence path.
 * The unlicensed dialog and the status text must appear. The pager adapter, the country dialog and
 * any started activity must all stay absent. A preference change must still reach SharedUserData.
 * The dialog's negative button must finish the activity.
 */
package com.belsavik.pray.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belsavik.pray.library.data.SharedUserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends PrayTestBase {

    @Test
    public void aRefusedLicenceShowsTheUnlicensedDialogAndStartsNothing() throws Exception {
        // setup() takes the activity through create, start and resume before the dialog is waited
        // for.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unlicensed_dialog_body),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.dont_allow), ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        // Neither the location lookup nor the pages nor the country choice start.
        Thread.sleep(500);
        waitUntil(() -> true);
        assertNull(((ViewPager) activity.findViewById(R.id.pager)).getAdapter());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_countries"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A setting changed meanwhile is taken, with no Today page to redraw yet.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(activity.getString(R.string.prefs_last_pray_method), "2").commit();
        assertEquals(2, SharedUserData.getInstance().calculationMethod);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Pressing the negative button must lead to finish(); the wait lets that happen.
        waitUntil(activity::isFinishing);
    }
}
