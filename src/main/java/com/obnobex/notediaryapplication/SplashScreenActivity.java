/*
 * Launch screen that decides between a timed splash and a fingerprint gate, based on the flag
 * SettingFragment stores. Without the flag, onCreate shows the logo and posts a 1000 ms delayed
 * jump to MainActivity. With the flag, onCreate shows the fingerprint panel and onResume starts
 * detection, opening MainActivity only on success. Both paths forward the optional "TODAY_VERSE"
 * extra.
 */
package com.obnobex.notediaryapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Taken from the launching intent's "TODAY_VERSE" extra and passed on to MainActivity. It
     * stays null when there are no extras.
     */
    private String strTodayVerse;
    private ImageView imgvwLogo;
    private RelativeLayout rellayFingerPrint;
    private FingerPrintHandler fingerPrintHandler;


    boolean isFingerprintRequiredDialogShown = false;
    /**
     * Read once in onCreate. onResume relies on it, which is safe because onCreate always runs
     * before the first onResume.
     */
    boolean isFingerprintDialogShown = false;
    private SharedPreferences pref;
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fingerprint);
        pref = getSharedPreferences(Constants.PREFERNECE_SELECTED, Context.MODE_PRIVATE);


        imgvwLogo = findViewById(R.id.imgvwLogo);
        rellayFingerPrint = findViewById(R.id.rellayFingerPrint);

        if (getIntent().getExtras() != null) {
            strTodayVerse = getIntent().getExtras().getString("TODAY_VERSE");
        }


        isFingerprintDialogShown = pref.getBoolean(Constants.FINGERPRINT_AUTH_SHOWN, false);

        // Lock off: a plain splash that leaves after one second. Lock on: wait for the fingerprint
        // panel's result.
        if (!isFingerprintDialogShown) {
            imgvwLogo.setVisibility(View.VISIBLE);
            rellayFingerPrint.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {

                /*
                 * Showing splash screen with a timer. This will be useful when you
                 * want to show case your app logo / company
                 */

                @Override
                public void run() {
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    if (null != strTodayVerse) {
                        // CLEAR_TOP is only added when a verse is being forwarded.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TODAY_VERSE", strTodayVerse);
                    }
                    finish();
                    startActivity(intent);
                }
            }, 1000);

        } else {
            imgvwLogo.setVisibility(View.GONE);
            rellayFingerPrint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs again each time the screen returns to the foreground, so a new handler and
        // a new detection are started each time.
        if (isFingerprintDialogShown) {
            fingerPrintHandler = new FingerPrintHandler(this);
            fingerPrintHandler.detectFingerPrint(new FingerPrintHandler.FingerPrintAutheticationCallback() {
                @Override
                public void onAuthenticationSucceeded() {
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    if (null != strTodayVerse) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TODAY_VERSE", strTodayVerse);
                    }
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAuthenticationFailed() {
                    Toast.makeText(SplashScreenActivity.this, "Authentication failed...Please try again.", Toast.LENGTH_LONG).show();
                }
            });

        }
    }
}
