/*
 * Exercises the alarm path end to end. An alarm set through SharedUserData.setAlarm is fired by
 * sending its PendingIntent, the receiver posts a notification and starts Utils.mediaPlayer, and
 * opening MainActivity from that notification stops the sound. It checks both a bundled azan
 * chosen by index and a user file taken from the location's external sound.
 */
package com.belsavik.pray.library.recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belsavik.pray.library.PrayTestBase;
import com.belsavik.pray.library.R;
import com.belsavik.pray.library.data.SharedAppData;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.utils.Utils;
import com.obnorel.ramadan.sehrIftaar.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class PrayerAlarmRecieverTest extends PrayTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anAlarmPostsItsMessageAndPlaysTheChosenAzanUntilTheAppOpens() throws Exception {
        // Every media source reports a 60-second duration, so playback is still running when the
        // checks read isPlaying.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PrayLocation karachi = addLocation("Pakistan", "Karachi");
        // Fajr is slot 1, and sound index 2 picks the third bundled recording. Dhuhr, slot 3, is
        // switched to an external file.
        karachi.internalSound[1] = 2;
        karachi.isExternalFile[3] = true;
        karachi.externalSound[3] = "file:///sdcard/azan.mp3";
        SharedAppData appData = prayerTimes(karachi);

        // The Fajr alarm goes off: its message, and the third muezzin's Fajr azan.
        Notification notification = ring(appData, 1);
        assertEquals("Karachi:" + context.getString(R.string.its_time_for) + " "
                + appData.prayerTimingsList.get(1).getPrayerName(), shadowOf(notification).getContentText());
        assertTrue(Utils.mediaPlayer.isPlaying());
        assertEquals(R.raw.sheikh_ali_ahmed_mullah_fajar, shadowOf(Utils.mediaPlayer).getSourceResId());

        // Opening the app from the notification stops the azan; cancelling clears the notification.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertFalse(Utils.mediaPlayer.isPlaying());
        SharedUserData.getInstance().cancelNotification(context, 1, 0);
        // The notification id comes from generateAlarmID with location 0 and the alarm slot, the
        // same id that ring reads.
        assertNull(shadowOf(notificationManager()).getNotification(SharedUserData.generateAlarmID(0, 1)));

        // The Dhuhr alarm plays the user's own file.
        ring(appData, 3);
        assertTrue(Utils.mediaPlayer.isPlaying());
        assertEquals(Uri.parse("file:///sdcard/azan.mp3"), shadowOf(Utils.mediaPlayer).getSourceUri());
    }

    /** Sets the alarm as the Today page does and sends it as the AlarmManager would. */
    private Notification ring(SharedAppData appData, int alarm) throws Exception {
        // Sets the alarm for location index 0, as the Today page does, then sends the scheduled
        // PendingIntent directly instead of waiting for AlarmManager.
        SharedUserData.getInstance().setAlarm(context, appData.prayerTimingsList.get(alarm), alarm, 0);
        alarm(context, alarm).operation.send();
        // The broadcast is delivered on the main looper, and idling the looper runs the receiver
        // before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notificationManager()).getNotification(SharedUserData.generateAlarmID(0, alarm));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
