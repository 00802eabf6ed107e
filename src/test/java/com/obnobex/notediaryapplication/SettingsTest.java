/*
 * Robolectric tests of the settings screen reached from MainActivity's menu, and of the daily
 * verse and fingerprint lock it controls. The diary checkbox and the verse time are saved in the
 * MyPref preferences. The reminder switch schedules or cancels one daily repeating alarm aimed at
 * DailyVerseReceiver, at 6:30 unless another time was picked. Firing that alarm posts a
 * notification with a quote from the database, and tapping it passes the verse through
 * SplashScreenActivity to MainActivity, which shows it in a dialog. The lock tests set up
 * fingerprint hardware, enrolment, a secure keyguard and the permission, then check the settings
 * switch and the splash screen.
 */
package com.obnobex.notediaryapplication;

import static com.obnobex.notediaryapplication.TestSupport.answer;
import static com.obnobex.notediaryapplication.TestSupport.query;
import static com.obnobex.notediaryapplication.TestSupport.shownTitles;
import static com.obnobex.notediaryapplication.TestSupport.tapMenu;
import static com.obnobex.notediaryapplication.TestSupport.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.codetroopers.betterpickers.radialtimepicker.RadialPickerLayout;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new activity on every call, so calling it again stands for a restart with the saved
     * preferences.
     */
    private MainActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapMenu(main, R.id.action_settings);
        return main;
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The daily alarm, checked to open the verse receiver; null when none is set. */
    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // Along with returning it, checks that exactly one alarm exists, that it repeats daily and
        // that it targets the verse receiver.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm != null) {
            assertEquals(1, alarms.getScheduledAlarms().size());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals(DailyVerseReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return alarm;
    }

    /**
     * Hour and minute are joined without zero padding, so 18:05 reads "18:5".
     */
    private static String hourAndMinute(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        return at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE);
    }

    @Test
    public void diaryChoiceReminderSwitchAndTimeAreSaved() {
        // The diary note is there so the final check can show it appearing in the notes list once
        // the setting is on.
        DatabaseHelper.getHelper(app).insertIntoNoteList("Dear diary", "", "", "20240302090000", "Diary", 0);
        MainActivity main = settings();
        assertEquals("Setting", main.getSupportActionBar().getTitle());
        // A first start schedules the default 6:30 reminder, shown as "6:30 AM".
        assertEquals("6:30", hourAndMinute(alarm()));
        assertEquals("6:30 AM", text(main, R.id.txtvwVerseTimeSet));
        assertEquals("ON", text(main, R.id.txtvwON_OFF));

        // Checking the box saves the setting at once and explains it in a dialog.
        main.findViewById(R.id.showDiaryAndNoteCheckBox).performClick();
        assertTrue(prefs.getBoolean(SettingFragment.SHOW_DIARY_IN_NOTELIST, false));
        assertEquals("All the Notes and Diary notes will be shown in both Notes and My Diary section.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Switching off cancels the alarm and hides the time; switching on restores both at the
        // saved time.
        main.findViewById(R.id.txtvwON_OFF).performClick();
        assertEquals("OFF", text(main, R.id.txtvwON_OFF));
        assertEquals(View.GONE, main.findViewById(R.id.txtvwVerseTimeSet).getVisibility());
        assertNull(alarm());
        main.findViewById(R.id.txtvwON_OFF).performClick();
        assertEquals("ON", text(main, R.id.txtvwON_OFF));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtvwVerseTimeSet).getVisibility());
        assertEquals("6:30", hourAndMinute(alarm()));

        main.findViewById(R.id.txtvwVerseTimeSet).performClick();
        // The looper is idled so the picker fragment, tagged "100", is added before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        RadialTimePickerDialogFragment picker = (RadialTimePickerDialogFragment) main.getSupportFragmentManager().findFragmentByTag("100");
        ((RadialPickerLayout) picker.getDialog().findViewById(com.codetroopers.betterpickers.R.id.time_picker)).setTime(18, 5);
        picker.getDialog().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        assertEquals("6:05 PM", text(main, R.id.txtvwVerseTimeSet));
        // Hour and minute are saved as strings, "18" and "5", and the alarm is moved to that time.
        assertEquals("18", prefs.getString("VerseHour", null));
        assertEquals("5", prefs.getString("VerseMin", null));
        assertEquals("18:5", hourAndMinute(alarm()));

        // off, a restart, on again: the saved time is shown and the picker opens at it
        main.findViewById(R.id.txtvwON_OFF).performClick();
        main = settings();
        main.findViewById(R.id.txtvwON_OFF).performClick();
        // After the restart, the saved 18:05 is shown rather than the 6:30 default.
        assertEquals("6:05 PM", text(main, R.id.txtvwVerseTimeSet));
        main.findViewById(R.id.txtvwVerseTimeSet).performClick();
        ShadowLooper.idleMainLooper();
        picker = (RadialTimePickerDialogFragment) main.getSupportFragmentManager().findFragmentByTag("100");
        RadialPickerLayout time = picker.getDialog().findViewById(com.codetroopers.betterpickers.R.id.time_picker);
        assertEquals("18:5", time.getHours() + ":" + time.getMinutes());

        tapMenu(main, R.id.action_notes);
        // The saved diary setting carries over to the new activity, so the diary note now appears
        // under notes.
        assertEquals(List.of("Dear diary"), shownTitles((RecyclerView) main.findViewById(R.id.recyclerNotes)));
    }

    @Test
    public void dailyVerseNotificationOpensTheVerse() throws Exception {
        // Launching the activity schedules the alarm, whose intent is then sent directly instead
        // of waiting for its time.
        Robolectric.buildActivity(MainActivity.class).setup();
        alarm().operation.send();
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        String verse = posted.get(0).extras.getString(Notification.EXTRA_TEXT);
        // The notified verse must be a row of the quotes table.
        assertEquals(verse, query("SELECT Quote FROM quotes WHERE Quote=?", verse));

        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        // The splash screen moves on only after a delay, so one second of the main looper is run
        // first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(verse, next.getStringExtra("TODAY_VERSE"));
        // The verse travels as TODAY_VERSE with CLEAR_TOP set, and MainActivity built from that
        // intent shows it in a dialog.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(verse, answer(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void lockedStartWithNoFingerprintServiceStaysOnTheLock() {
        // This flag in the separate preferences turns the lock on at start.
        app.getSharedPreferences(Constants.PREFERNECE_SELECTED, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.FINGERPRINT_AUTH_SHOWN, true).commit();
        // With no fingerprint service, the splash screen still shows the lock and starts nothing.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rellayFingerPrint).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void fingerprintLockIsSetInSettingsAndAskedAtStart() {
        // Without fingerprint hardware, the lock option is hidden in settings.
        assertEquals(View.GONE, settings().findViewById(R.id.rellay_TouchId).getVisibility());

        // The lock option appears only after the feature, hardware, an enrolled fingerprint, a
        // secure keyguard and the permission are all present.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        MainActivity main = settings();
        Switch lock = main.findViewById(R.id.switch_touchID);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rellay_TouchId).getVisibility());
        lock.performClick();
        // The first tap asks for confirmation; declining leaves the switch off, and a second tap
        // confirmed with yes turns it on.
        assertEquals(app.getString(R.string.msg_dialog_touchId_enable), answer(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(!lock.isChecked());
        lock.performClick();
        yes();
        assertTrue(lock.isChecked());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // With the lock on, the splash screen shows the fingerprint prompt in place of the logo.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rellayFingerPrint).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.imgvwLogo).getVisibility());
        // A failed attempt only toasts and stays on the lock; a success opens MainActivity and
        // finishes the splash screen.
        fingerprints.authenticationFails();
        assertEquals("Authentication failed...Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        fingerprints.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
