// Stand-in for the simonvt NumberPicker backport: the platform's android.widget.NumberPicker does the work.
package net.simonvt.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike the backport, this needs android.widget.NumberPicker, which exists only from API level
 * 11.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
