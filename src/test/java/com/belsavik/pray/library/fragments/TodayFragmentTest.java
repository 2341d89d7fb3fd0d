/*
 * Drives the Today page of MainActivity after PrayTestBase's startIn has gone through the country
 * and city choice, and checks what the rows of the prayers list do. The alert toggle schedules and
 * cancels an AlarmManager alarm for PrayerAlarmReciever, the adjust dialog shifts both the shown
 * time and the alarm, a tap switches between time left and clock time, and the sound button opens
 * SoundSelectorActivity. Rows are built afresh through the adapter for each check, so results
 * reflect shared state rather than one view's state. Pull-to-refresh and the current-prayer
 * highlight are covered too.
 */
package com.belsavik.pray.library.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsavik.pray.library.PrayTestBase;
import com.belsavik.pray.library.R;
import com.belsavik.pray.library.SoundSelectorActivity;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.recievers.PrayerAlarmReciever;
import com.obnorel.ramadan.sehrIftaar.MainActivity;

import net.simonvt.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The Today page of Karachi, reached through the first start's country and city lists. */
public class TodayFragmentTest extends PrayTestBase {
    /**
     * Position of Dhuhr in the seven-row list, also used as the index into the location's
     * per-prayer arrays and as the alarm slot.
     */
    private static final int DHUHR = 3;
    private MainActivity activity;
    private ListView prayers;

    @Before
    public void startInKarachi() {
        // Runs before each test, so every test starts from a fresh first-start flow with Karachi
        // chosen and the list looked up again.
        activity = startIn("Pakistan", "Karachi");
        prayers = today(activity);
    }

    @Test
    public void theAlarmSwitchSchedulesThePrayerForTheReceiverAndCancelsIt() {
        click(DHUHR, R.id.ipray_cell_today_alerts);
        ScheduledAlarm alarm = alarm(activity, DHUHR);
        // The alarm must fire at the row's shown minute of the day and within the next 24 hours,
        // so a prayer already past today is set for tomorrow.
        assertEquals(minutes(time(prayers, DHUHR)), minuteOfDay(alarm.triggerAtTime));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis()
                && alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PrayerAlarmReciever.class.getName(), fired.getComponent().getClassName());
        // The receiver gets the city and prayer joined in one message, the first location's index
        // as city_id, and sound 0 for the untouched setting.
        assertEquals("Karachi:It's time for Dhuhr", fired.getStringExtra("message"));
        assertEquals(0, fired.getIntExtra("city_id", -1));
        assertEquals(0, fired.getIntExtra("sound", -1));
        // row() builds a new view, so the On label comes from saved state rather than from the
        // view that was clicked.
        assertEquals("On", text(row(DHUHR), R.id.ipray_cell_today_alerts));

        click(DHUHR, R.id.ipray_cell_today_alerts);
        // A second click cancels, and no alarm remains for the slot.
        assertEquals(null, alarm(activity, DHUHR));
        assertEquals("Off", text(row(DHUHR), R.id.ipray_cell_today_alerts));
    }

    @Test
    public void anAdjustmentMovesTheShownTimeAndTheAlarm() {
        int dhuhr = minutes(time(prayers, DHUHR));
        click(DHUHR, R.id.ipray_cell_today_alerts);
        click(DHUHR, R.id.ipray_cell_today_timeadjust);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        // The picker's displayed strings run from -59 at its minimum position to 59 at its
        // maximum, so positions index into these offsets.
        assertEquals("-59", picker.getDisplayedValues()[picker.getMinValue()]);
        assertEquals("59", picker.getDisplayedValues()[picker.getMaxValue()]);
        picker.setValue(picker.getValue() + 10);
        // After setValue the picker's change listener is called by hand, with 59 as the old
        // position, so the dialog records the new value; the checks below expect Dhuhr 10 minutes
        // later.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 59, picker.getValue());
        dialog.findViewById(R.id.adjustButtonOk).performClick();

        // The adjustment applies alike to the shown time and to the alarm that was already set.
        assertEquals(dhuhr + 10, minutes(time(prayers, DHUHR)));
        assertEquals(dhuhr + 10, minuteOfDay(alarm(activity, DHUHR).triggerAtTime));
    }

    @Test
    public void aTapOnATimeShowsTheTimeLeftAndASecondTapTheTime() {
        String dhuhr = time(prayers, DHUHR);
        View row = row(DHUHR);
        row.findViewById(R.id.ipray_cell_today_time_container).performClick();
        Calendar now = Calendar.getInstance();
        // Minutes until Dhuhr, wrapped into 0..1439 because Java's % keeps the sign. With Dhuhr at
        // 750 and now 14:00 (840), -90 becomes 1350, which is expected to show as 22:30.
        int left = ((minutes(dhuhr) - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE)) % 1440 + 1440) % 1440;
        assertEquals(left / 60 + ":" + String.format("%02d", left % 60),
                text(row, R.id.ipray_cell_today_prayhour).trim() + ":" + text(row, R.id.ipray_cell_today_prayminute));
        row.findViewById(R.id.ipray_cell_today_time_container).performClick();
        // The second tap restores the clock time with an upper-case am/pm label. A stored 12:34 pm
        // is expected as hour, ":", minute and " PM" joined into 12:34 PM.
        assertEquals(dhuhr.substring(0, 5) + dhuhr.substring(5).toUpperCase(), text(row, R.id.ipray_cell_today_prayhour) + ":"
                + text(row, R.id.ipray_cell_today_prayminute) + text(row, R.id.ipray_cell_today_pray_ampm));
    }

    @Test
    public void theSoundOpensTheSelectorForThatPrayerAndLocation() {
        // Sound index 2 is set directly on the saved location, so the selector can be checked to
        // open with that entry checked.
        SharedUserData.getInstance().mLocations.get(0).internalSound[DHUHR] = 2;
        // Clears activities started during setup, so the next started activity is the one from the
        // sound button.
        shadowOf(activity).clearNextStartedActivities();
        click(DHUHR, R.id.ipray_cell_today_soundfile);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundSelectorActivity.class.getName(), started.getComponent().getClassName());
        // The selector is built from the exact intent the row sent, so its checked position shows
        // what that intent carries.
        SoundSelectorActivity selector = Robolectric.buildActivity(SoundSelectorActivity.class, started).setup().get();
        assertEquals(2, ((ListView) selector.findViewById(R.id.ipray_sounds_list)).getCheckedItemPosition());
    }

    @Test
    public void pullToRefreshFlickrPhotoWithItsOwnerAndTheOverlayFollowingTheScroll() throws Exception {
        TextView copyright = (TextView) activity.findViewById(R.id.main_copyright_text);
        // The photo and its owner arrive asynchronously, so the test polls until the caption names
        // one of the two expected owners.
        waitUntil(() -> copyright.getText().toString().matches("\u00a9(Omar Haddad|Leyla Aydin) on flickr"));
        assertEquals(View.VISIBLE, copyright.getVisibility());
        assertEquals(320, ((BitmapDrawable) ((android.widget.ImageView) activity.findViewById(R.id.main_sun_image))
                .getDrawable()).getBitmap().getWidth());

        View blurred = activity.findViewById(R.id.main_transparency);
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.main_scroll);
        // The overlay starts half transparent and reaches 0.75 after a 525-pixel scroll, so its
        // alpha follows the scroll position.
        assertEquals(0.5f, blurred.getAlpha(), 0.001f);
        scroll.scrollTo(0, 525);
        assertEquals(0.75f, blurred.getAlpha(), 0.001f);

        // A pull ends in the layout's refresh listener; the page is rebuilt from the saved data.
        SharedUserData.getInstance().mLocations.get(0).offsets[DHUHR] = 5;
        // Dhuhr is read before the pull, while the shown list still lacks the 5-minute offset just
        // written to the saved location.
        int dhuhr = minutes(time(prayers, DHUHR));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh);
        pullToRefresh(swipe);
        // The refresh finishes asynchronously, so the list is read again only once the spinner has
        // stopped.
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(dhuhr + 5, minutes(time(prayers, DHUHR)));
    }

    @Test
    public void onlyTheCurrentPrayersRowIsHighlightedAlsoWhenTheListReusesIt() {
        // The current prayer index is worked out from the first location's timings for the day,
        // through the same SharedUserData method.
        int current = SharedUserData.getInstance().getCurrentNowTimePrayer(prayerTimes(SharedUserData.getInstance().mLocations.get(0)).prayerTimingsList);
        View reused = row(current);
        assertEquals(activity.getResources().getColor(R.color.colorControlNormal), card(reused));
        // Binding the next prayer into the same view imitates list recycling, and the card must
        // fall back to the plain colour rather than keep the highlight. The modulo wraps Isha at 6
        // round to 0.
        prayers.getAdapter().getView((current + 1) % 7, reused, prayers);
        assertEquals(activity.getResources().getColor(R.color.pray_card), card(reused));
    }

    private static int card(View row) {
        // Reads the card's default background colour, which is what differs between highlighted
        // and plain rows.
        return ((CardView) row.findViewById(R.id.card_pray_cell)).getCardBackgroundColor().getDefaultColor();
    }

    private View row(int position) {
        // Passing null as the old view makes the adapter inflate a fresh row on each call.
        return prayers.getAdapter().getView(position, null, prayers);
    }

    private void click(int position, int id) {
        // Clicks happen on a freshly built row, so any effect must reach shared data or the
        // fragment, not only this view.
        row(position).findViewById(id).performClick();
    }
}
