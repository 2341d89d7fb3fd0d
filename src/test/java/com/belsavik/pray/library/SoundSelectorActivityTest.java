/*
 * Starting in Karachi, opens the sound selector from Maghrib's row (position 5) on the Today page
 * and picks a bundled azan. The azan must be saved on the location, previewed by a started
 * MediaPlayer, and carried in the extras of Maghrib's scheduled alarm. Choosing one's own file
 * must be refused until Utils.IS_PAID is set. After that, the content URI returned by the chooser
 * must reach both the location and the alarm.
 */
package com.belsavik.pray.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.utils.Utils;
import com.obnorel.ramadan.sehrIftaar.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class SoundSelectorActivityTest extends PrayTestBase {

    @Test
    public void anAzanPickedIsSavedForThePrayerAndRearmsItsAlarmAndOwnFilesArePaid() {
        List<ShadowMediaPlayer> previews = new ArrayList<>();
        // Every player reports a 60000 ms source with no preparation delay, and the create
        // listener collects each player's shadow, so the last one is the newest preview.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> previews.add(shadow));
        MainActivity main = startIn("Pakistan", "Karachi");
        ListView prayers = today(main);
        // Maghrib's alarm on, then its sound.
        prayers.getAdapter().getView(5, null, prayers).findViewById(R.id.ipray_cell_today_alerts).performClick();
        prayers.getAdapter().getView(5, null, prayers).findViewById(R.id.ipray_cell_today_soundfile).performClick();
        // The selector is built from the intent that the sound button's click started from the
        // main screen.
        SoundSelectorActivity selector = Robolectric.buildActivity(SoundSelectorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView azans = (ListView) selector.findViewById(R.id.ipray_sounds_list);
        azans.performItemClick(azans.getChildAt(2), 2, 2);
        PrayLocation karachi = SharedUserData.getInstance().mLocations.get(0);
        // internalSound is indexed by prayer, and 5 is Maghrib.
        assertEquals(2, karachi.internalSound[5]);
        assertEquals(ShadowMediaPlayer.State.STARTED, previews.get(previews.size() - 1).getState());
        assertEquals(2, maghribAlarm(selector).getIntExtra(Utils.SOUND, -1));

        RadioButton ownFile = (RadioButton) selector.findViewById(R.id.ipray_media_sound);
        ownFile.setChecked(true);
        // In the free app, checking the own-file button is undone at once and the paid-feature
        // dialog shows instead.
        assertFalse(ownFile.isChecked());
        assertEquals(selector.getString(R.string.this_is_pro_feature), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Utils.IS_PAID is static, and setUp does not reset it.
        Utils.IS_PAID = true;
        ownFile.setChecked(true);
        // The chooser wraps an ACTION_GET_CONTENT intent in its EXTRA_INTENT.
        Intent chooser = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // receiveResult delivers this URI to the selector's onActivityResult for the chooser
        // request.
        shadowOf(selector).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/audio/media/7")));
        assertTrue(karachi.isExternalFile[5]);
        assertTrue(maghribAlarm(selector).getBooleanExtra(Utils.SOUND_STATUS, false));
        assertEquals("content://media/external/audio/media/7", maghribAlarm(selector).getStringExtra(Utils.EXT_SOUND));
    }

    /** The intent that Maghrib's alarm will broadcast. */
    private static Intent maghribAlarm(Context context) {
        // The intent saved in the PendingIntent of the alarm with ALARM_ID 5 is what the alarm
        // will broadcast.
        return shadowOf(alarm(context, 5).operation).getSavedIntent();
    }
}
