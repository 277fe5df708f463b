// Stand-in for the Material RangeBar library's RangeBar: a single-thumb bar (a SeekBar) whose thumb sits on one of its ticks.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Six ticks (indices 0-5), one per party size from 1 to 6.
 */
public class RangeBar extends SeekBar {

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(5);
    }

    /** Index of the tick the thumb is on. */
    public int getRightIndex() {
        return getProgress();
    }

    /** Moves the thumb to the tick at this index; an index outside the ticks is ignored. */
    public void setSeekPinByIndex(int index) {
        if (index >= 0 && index <= getMax()) {
            setProgress(index);
        }
    }
}
