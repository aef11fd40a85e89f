// Stand-in for the range-bar widget: a working one-pin bar on a SeekBar. Its ticks are the indices
// 0 to the layout's android:max, and the listener hears each move with the pin's index as the right
// pin.
package com.appyvet.rangebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class RangeBar extends SeekBar {

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        setProgress(rightPinIndex);
    }

    public int getRightIndex() {
        return getProgress();
    }

    public void setOnRangeBarChangeListener(final OnRangeBarChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onRangeChangeListener(RangeBar.this, 0, progress, "0", String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }
}
