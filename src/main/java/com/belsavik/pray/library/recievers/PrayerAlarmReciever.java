/*
 * Turns each prayer alarm broadcast into a notification keyed by its city and alarm indexes, whose
 * tap relaunches the app. It then replaces any azan still playing with the sound named in the
 * intent extras. The player is the static Utils.mediaPlayer, so code outside this receiver can
 * reach and stop it.
 */
package com.belsavik.pray.library.recievers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.utils.Utils;

/**
 * Receives the prayer alarms that SharedUserData.setAlarm sets: posts the notification with the
 * alarm's message and plays its azan. The notification opens the app with the "snooz" extra,
 * which stops the azan.
 */
public class PrayerAlarmReciever extends BroadcastReceiver {
    private static final String CHANNEL_ID = "prayer_alarms";

    @Override
    public void onReceive(Context context, Intent intent) {
        int alarmID = intent.getIntExtra(Utils.ALARM_ID, 0);
        int cityID = intent.getIntExtra(Utils.CITY_ID, 0);
        // One id serves as both the notification id and the PendingIntent request code. Each city
        // and prayer pair therefore gets its own notification and intent, and a repeat of the same
        // alarm replaces the earlier notification.
        int notificationID = SharedUserData.generateAlarmID(cityID, alarmID);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.putExtra(Utils.SNOOZ_ACTION, true);
        // FLAG_UPDATE_CURRENT keeps any existing pending intent for this request code but swaps in
        // the new extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationID, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists is allowed, so this can run on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        notificationManager.notify(notificationID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra(Utils.MESSAGE))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());

        // The azan of this alarm: the user's own file, or a built-in one, in its Fajr variant for
        // the Fajr alarm (index 1).
        if (Utils.mediaPlayer != null && Utils.mediaPlayer.isPlaying()) {
            // Stops the previous azan so that two never play over each other.
            Utils.mediaPlayer.stop();
        }
        if (intent.getBooleanExtra(Utils.SOUND_STATUS, false)) {
            Utils.mediaPlayer = MediaPlayer.create(context, Uri.parse(intent.getStringExtra(Utils.EXT_SOUND)));
        } else {
            int[] azans = alarmID == 1 ? Utils.muazan_fajr_azan : Utils.muazan_azan;
            // The SOUND extra picks the muezzin within the chosen array; it defaults to 0.
            Utils.mediaPlayer = MediaPlayer.create(context, azans[intent.getIntExtra(Utils.SOUND, 0)]);
        }
        // MediaPlayer.create returns null when the sound cannot be loaded, and then nothing plays.
        if (Utils.mediaPlayer != null) {
            Utils.mediaPlayer.start();
        }
    }
}
