/*
 * Settings screen with three groups of controls: a fingerprint lock switch, a daily verse reminder
 * (on/off label plus a time picker), and a checkbox that shows diary entries in the note list.
 * onCreateView binds the views, then reads the stored preferences to set each control's first
 * state, and only then attaches the listeners that write changes back. The reminder and the
 * checkbox are stored in the "MyPref" preference file. The fingerprint flag lives in the
 * Constants.PREFERNECE_SELECTED file, where SplashScreenActivity reads it to decide whether to ask
 * for a fingerprint at launch. Reminder changes also cancel or register the alarm through Utils.
 */
package com.obnobex.notediaryapplication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applandeo.materialcalendarview.listeners.OnSelectDateListener;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.obnobex.notediaryapplication.Utils.MerialCheckBox;
import com.obnobex.notediaryapplication.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SettingFragment extends Fragment {

    /**
     * Boolean key in the "MyPref" file. setDiaryNoteSetting reads it with a default of false, and
     * the checkbox listener writes it.
     */
    public static String SHOW_DIARY_IN_NOTELIST = "show_diary_in_note_list";
    private static boolean SHOWDIARYINNOTE = false;
    @BindView(R.id.rellay_TouchId)
    RelativeLayout rellayTouchId;
    @BindView(R.id.switch_touchID)
    Switch switchTouchID;

    @BindView(R.id.tv_verse_time_lbl)
    TextView tv_verse_time_lbl;
    @BindView(R.id.txtvwVerseTimeSet)
    TextView txtvwVerseTimeSet;
    @BindView(R.id.linlayVerseTime)
    LinearLayout linlayVerseTime;
    @BindView(R.id.txtvwON_OFF)
    TextView txtvwON_OFF;
    @BindView(R.id.rellayONOFF_Lbl)
    RelativeLayout rellayONOFF_Lbl;

    @BindView(R.id.showDiaryAndNoteCheckBox)
    MerialCheckBox showDiaryAndNoteCheckBox;

    /**
     * The reminder time currently shown. setVerseSettings loads it, setQuotesTime updates it, and
     * the time picker opens at it.
     */
    private int min;
    private int hour;
    private OnSelectDateListener listener = new OnSelectDateListener() {
        @Override
        public void onSelect(List<Calendar> calendars) {

        }
    };


    /**
     * Assumes the host activity is an AppCompatActivity with a support action bar, because of the
     * cast and the title call.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Setting");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_activity, container, false);
        // Binding must come first, because every call below it touches the bound views.
        ButterKnife.bind(this, view);
        initiliseViews();
        setVerseSettings();
        // The stored checked state is applied before addCheckboxListerner attaches its listener.
        // Doing it the other way round would fire the listener on restore, rewriting the
        // preference and popping the info dialog.
        setDiaryNoteSetting();
        addCheckboxListerner();
        return view;
    }

    /**
     * Sets up the fingerprint row and switch and the reminder on/off and time listeners. It does
     * not set the reminder's starting display; setVerseSettings does that.
     */
    private void initiliseViews() {

        SharedPreferences pref = getActivity().getSharedPreferences(Constants.PREFERNECE_SELECTED, Context.MODE_PRIVATE);
        boolean isFingerprintDialogShown = pref.getBoolean(Constants.FINGERPRINT_AUTH_SHOWN, false);
        //Check sdk version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            rellayTouchId.setVisibility(View.GONE);
        } else if (!FingerPrintHandler.checkIsFingerPrintScannerAvailable(getActivity())) {
            //fingerprint scanner is not available
            rellayTouchId.setVisibility(View.GONE);
        } else if (isFingerprintDialogShown) {
            //fingerprint lock is already enabled
            switchTouchID.setChecked(true);
            switchTouchID.setEnabled(true);
        }


        switchTouchID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // By the time onClick runs, the Switch has already flipped itself. The error
                // branches flip it back to off.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showInfoDialog(getActivity().getString(R.string.msg_fingerprint_error_device_lower_version));
                    switchTouchID.setChecked(false);
                } else if (FingerPrintHandler.FingerPrintErrorMessage != null && FingerPrintHandler.FingerPrintErrorMessage.length() > 0) {
                    showInfoDialog(FingerPrintHandler.FingerPrintErrorMessage);
                    switchTouchID.setChecked(false);
                } else {
                    final Switch btn = (Switch) v;
                    // Records the state the user asked for, then undoes the flip. The switch only
                    // reaches the new state when the dialog's Yes button is pressed. No leaves it
                    // reverted, and nothing is stored.
                    final boolean isTouchIDSelected = btn.isChecked();
                    // revert the toggle until the user confirms
                    if (btn.isChecked()) {
                        btn.setChecked(false);
                    } else {
                        btn.setChecked(true);
                    }


                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    if (isTouchIDSelected) {
                                        // Yes stores the requested state. true makes
                                        // SplashScreenActivity require a fingerprint on the next
                                        // launch.
                                        setFingerPrintSharedPref(true);
                                        btn.setChecked(true);
                                    } else {
                                        setFingerPrintSharedPref(false);
                                        btn.setChecked(false);
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    String message = getActivity().getString(R.string.msg_dialog_touchId_disenable);
                    // After the revert, isChecked() gives the old state. If the switch was off,
                    // the user is turning the lock on, so the enable message is shown; otherwise
                    // the disable message is shown.
                    if (!btn.isChecked()) {
                        message = getActivity().getString(R.string.msg_dialog_touchId_enable);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(message).setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            }
        });

        // Explains why the lock can't be used when the user touches the row. Returning false
        // leaves the touch unconsumed, so normal handling of the event continues.
        rellayTouchId.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showInfoDialog(getActivity().getString(R.string.msg_fingerprint_error_device_lower_version));
                } else if (FingerPrintHandler.FingerPrintErrorMessage != null && FingerPrintHandler.FingerPrintErrorMessage.length() > 0) {
                    showInfoDialog(FingerPrintHandler.FingerPrintErrorMessage);
                }

                return false;
            }
        });


        txtvwVerseTimeSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens at the stored hour and minute. The chosen time goes to
                // setQuotesTime, which saves it and re-registers the alarm.
                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                setQuotesTime(hourOfDay, minute);
                            }
                        })
                        .setStartTime(hour, min)
                        .setDoneText("Done")
                        .setCancelText("Cancel");
                rtpd.show(getActivity().getSupportFragmentManager(), "100");
            }
        });


        txtvwON_OFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current state is read from preferences, not from the label text. The default
                // of true matches setVerseSettings, so a fresh install starts ON and the first tap
                // turns it OFF.
                boolean isSet = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("DailyNotification", true);
                // The colours, background and visibility set in both branches must stay in step
                // with the matching branches in setVerseSettings.
                if (isSet) {
                    txtvwON_OFF.setText("OFF");
                    txtvwON_OFF.setTextColor(getActivity().getResources().getColor(R.color.black));
                    rellayONOFF_Lbl.setBackgroundResource(R.drawable.curved_bg_app);
                    txtvwVerseTimeSet.setVisibility(View.GONE);
                    SharedPreferences preferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("DailyNotification", false);
                    editor.commit();
                    // Turning OFF cancels the scheduled reminder. Turning ON registers it again
                    // with the stored time.
                    Utils.cancelReminderDaileVerse(getActivity());
                } else {
                    txtvwVerseTimeSet.setVisibility(View.VISIBLE);
                    txtvwON_OFF.setText("ON");
                    txtvwON_OFF.setTextColor(getActivity().getResources().getColor(R.color.white));
                    rellayONOFF_Lbl.setBackgroundResource(R.drawable.curved_bg_app_sel);
                    SharedPreferences preferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("DailyNotification", true);
                    editor.commit();
                    Utils.RegisterAlarmBroadcast(getActivity());
                }


            }
        });


    }


    /**
     * Shows the stored diary-in-notes choice, unchecked when nothing has been saved yet.
     */
    void setDiaryNoteSetting() {
        SharedPreferences preferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        boolean isSet = preferences.getBoolean(SettingFragment.SHOW_DIARY_IN_NOTELIST, false);
        if (isSet) {
            showDiaryAndNoteCheckBox.setChecked(true);
        } else {
            showDiaryAndNoteCheckBox.setChecked(false);
        }
    }

    void addCheckboxListerner() {
        // Checking stores true and then shows the info dialog. Unchecking stores false and shows
        // no dialog.
        showDiaryAndNoteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setSharedPrefValue(SettingFragment.SHOW_DIARY_IN_NOTELIST, true);
                    showDialog();
                } else {
                    setSharedPrefValue(SettingFragment.SHOW_DIARY_IN_NOTELIST, false);
                }
            }
        });
    }

    /**
     * Uses the framework AlertDialog, not the support one. The Material light alert theme is only
     * passed from API 21, where that theme exists.
     */
    private void showDialog() {
        android.app.AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new android.app.AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new android.app.AlertDialog.Builder(getActivity());
        }
        // Not cancelable, so only the OK button closes it. That button does nothing else.
        builder.setMessage("All the Notes and Diary notes will be shown in both Notes and My Diary section.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void setSharedPrefValue(String param, boolean value) {
        SharedPreferences preferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(param, value);
        // commit() writes synchronously, so the value is on disk before the listener returns.
        editor.commit();
    }

    void setVerseSettings() {
        SharedPreferences preferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Hour and minute are stored as strings. The defaults "6" and "30" give "6:30", shown as
        // "6:30 AM".
        // They are read whether the reminder is on or off, so turning it on shows them.
        hour = Integer.parseInt(preferences.getString("VerseHour", "6"));
        min = Integer.parseInt(preferences.getString("VerseMin", "30"));
        // For example, stored "18" and "5" show as "6:05 PM".
        txtvwVerseTimeSet.setText(convertTimeToAMPM(hour + ":" + min));
        boolean isSet = preferences.getBoolean("DailyNotification", true);

        if (isSet) {
            txtvwON_OFF.setText("ON");
            txtvwON_OFF.setTextColor(getActivity().getResources().getColor(R.color.white));
            rellayONOFF_Lbl.setBackgroundResource(R.drawable.curved_bg_app_sel);
            txtvwVerseTimeSet.setVisibility(View.VISIBLE);
        } else {
            txtvwVerseTimeSet.setVisibility(View.GONE);
            txtvwON_OFF.setText("OFF");
            txtvwON_OFF.setTextColor(getActivity().getResources().getColor(R.color.black));
            rellayONOFF_Lbl.setBackgroundResource(R.drawable.curved_bg_app);
        }

    }

    /**
     * Saves the picked time as strings, the format setVerseSettings parses back with
     * Integer.parseInt. The time text is only visible while the reminder is ON, so this normally
     * runs with the reminder enabled.
     */
    private void setQuotesTime(int hourOfDay, final int minute) {
        SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("VerseHour", "" + hourOfDay);
        editor.commit();

        SharedPreferences.Editor minuteEditor = preferences.edit();
        minuteEditor.putString("VerseMin", "" + minute);
        minuteEditor.commit();
        // Updating the fields makes the next picker open at the newly saved time.
        hour = hourOfDay;
        min = minute;
        txtvwVerseTimeSet.setText(convertTimeToAMPM(hour + ":" + min));

        // Reschedules the reminder so the new time takes effect.
        Utils.RegisterAlarmBroadcast(getActivity());

    }


    /**
     * Turns "H:mm" 24-hour text into 12-hour "h:mm a" in the default locale. h runs 1-12, so
     * "0:00" gives "12:00 AM" and "12:30" gives "12:30 PM". A one-digit minute such as "18:5" still
     * parses, giving "6:05 PM".
     */
    String convertTimeToAMPM(String str) {
        Date dateObj = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            dateObj = sdf.parse(str);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat("h:mm a").format(dateObj);
    }

    /**
     * Add fingerprint shared preference
     *
     * @param value
     */
    private void setFingerPrintSharedPref(boolean value) {
        // Same file and key that initiliseViews and SplashScreenActivity read.
        SharedPreferences pref = getActivity().getSharedPreferences(Constants.PREFERNECE_SELECTED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(Constants.FINGERPRINT_AUTH_SHOWN, value);
        editor.commit();
    }

    /**
     * Show an info dialog with the given message
     *
     * @param message
     */
    private void showInfoDialog(String message) {
        // Uses the support AlertDialog. Its single "Yes" button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
