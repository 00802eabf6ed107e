package com.obnobex.notediaryapplication.Utils;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The checkbox of the settings screen, tinted by the app theme.
 */
public class MerialCheckBox extends AppCompatCheckBox {

    public MerialCheckBox(Context context) {
        super(context);
    }

    public MerialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MerialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
