package com.obnobex.notediaryapplication.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.obnobex.notediaryapplication.DailyVerseReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date strings and the daily verse alarm. Dates are stored as yyyyMMddHHmmss, the form
 * DatabaseHelper.insertIntoNoteList parses.
 */
public class Utils {

    public static String getCurrentDateAndTimeInTimeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * "20240305143000" gives "05 Mar 2024". A value that does not parse is returned as it is.
     */
    public static String getDisplayDate(String timeStamp) {
        try {
            Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(timeStamp);
            return new SimpleDateFormat("dd MMM yyyy").format(date);
        } catch (Exception ex) {
            return timeStamp;
        }
    }

    public static String getSDCARDPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Sets the daily verse alarm at "VerseHour":"VerseMin" from "MyPref" (default 6:30), the next
     * time that comes. The same PendingIntent replaces any earlier alarm.
     */
    public static void RegisterAlarmBroadcast(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preferences.getString("VerseHour", "6")));
        calendar.set(Calendar.MINUTE, Integer.parseInt(preferences.getString("VerseMin", "30")));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getVersePendingIntent(context));
    }

    public static void cancelReminderDaileVerse(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getVersePendingIntent(context));
    }

    private static PendingIntent getVersePendingIntent(Context context) {
        Intent intent = new Intent(context, DailyVerseReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
