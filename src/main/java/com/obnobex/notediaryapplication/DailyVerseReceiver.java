/*
 * Runs once per broadcast and keeps no state between calls: the quote, the channel and the pending
 * intent are fetched or rebuilt on every onReceive.
 */
package com.obnobex.notediaryapplication;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Fired by the daily verse alarm (Utils.RegisterAlarmBroadcast). Posts a notification with a quote
 * from the database; its tap opens SplashScreenActivity with "TODAY_VERSE".
 */
public class DailyVerseReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "daily_verse";

    @Override
    public void onReceive(Context context, Intent intent) {
        String verse = DatabaseHelper.getHelper(context).getDailyQuotes();
        // No quote means no notification at all.
        if (verse == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating a channel with the same ID does not duplicate it, so this runs on every
            // broadcast; versions before O have no channels.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Daily Verse", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, SplashScreenActivity.class);
        open.putExtra("TODAY_VERSE", verse);
        // FLAG_UPDATE_CURRENT replaces the extra in an earlier pending intent with the same
        // request code, so a tap carries the latest verse; FLAG_IMMUTABLE is required on newer
        // Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("Today's Verse")
                .setContentText(verse)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(verse))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed ID 1 makes each new notification replace the previous one instead of stacking.
        manager.notify(1, builder.build());
    }
}
