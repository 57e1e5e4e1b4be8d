// Stand-in for the com.travijuu numberpicker library, which no registry serves here: a small
// working replacement with only what this app calls (see README).
package com.travijuu.numberpicker.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;

/**
 * A "-" button, the value and a "+" button in a row. The value never goes below 0. The listener
 * hears the buttons only, never setValue.
 */
public class NumberPicker extends LinearLayout {
    private final TextView display;
    private int value;
    private ValueChangedListener valueChangedListener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button decrement = new Button(context);
        decrement.setText("-");
        display = new TextView(context);
        display.setGravity(Gravity.CENTER);
        display.setMinEms(2);
        Button increment = new Button(context);
        increment.setText("+");
        addView(decrement);
        addView(display);
        addView(increment);
        decrement.setOnClickListener(v -> change(-1, ActionEnum.DECREMENT));
        increment.setOnClickListener(v -> change(1, ActionEnum.INCREMENT));
        setValue(0);
    }

    private void change(int step, ActionEnum action) {
        if (value + step < 0) {
            return;
        }
        setValue(value + step);
        if (valueChangedListener != null) {
            valueChangedListener.valueChanged(value, action);
        }
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(0, value);
        display.setText(String.valueOf(this.value));
    }

    public void setValueChangedListener(ValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }
}
