/*
 * Shows a number of seconds as white 12sp text centred in a semi-transparent black oval;
 * setSeconds replaces the text with that number.
 */
package com.lorvino.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small round countdown of seconds.
 */
public class CountDownView extends TextView {

    public CountDownView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0x99000000);
        setBackground(circle);
    }

    /**
     * There is no range check: zero or a negative count shows just as given, so 0 shows "0".
     */
    public void setSeconds(int seconds) {
        setText(String.valueOf(seconds));
    }
}
