/*
 * Shows an adapter's item texts as a NumberPicker whose value is the item index, and passes every
 * index change to the registered listeners. setViewAdapter rebuilds the range and the displayed
 * texts. User scrolling reaches notifyChanged through the OnValueChangeListener set in init, while
 * setCurrentItem calls notifyChanged itself. setCurrentItem counts items from the adapter field,
 * and the cyclic flag decides whether an index outside the range wraps or clamps.
 */
package com.talrinor.wepay.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.talrinor.wepay.widget.picker.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items on top of NumberPicker: the value is the item index, 0..n-1.
 * Listeners hear every item change, from scrolling and from setCurrentItem.
 */
public class WheelView extends NumberPicker {

    /**
     * Kept in insertion order, which is the order notifyChanged calls them in; addChangingListener
     * keeps duplicates out.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private ArrayWheelAdapter<?> adapter = null;
    private boolean cyclic = false;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Items are picked, not typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // The wheel does not wrap until setCyclic says otherwise, which matches the cyclic field's
        // false default.
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChanged(newVal);
            }
        });
    }

    /**
     * Replaces the items and goes back to the first one, without notifying.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // An empty wheel still needs one (blank) value.
        String[] values = new String[Math.max(count, 1)];
        // With count 0 this blank is the only value; otherwise the loop overwrites it.
        values[0] = "";
        for (int i = 0; i < count; i++) {
            values[i] = adapter.getItemText(i);
        }
        // Displayed values must never be shorter than the range, so drop them while it changes.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(0);
    }

    /**
     * NumberPicker always shows 3 rows, which is what every caller asks for.
     */
    public void setVisibleItems(int count) {
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // NumberPicker only wraps with at least 4 items.
        setWrapSelectorWheel(cyclic);
    }

    public int getCurrentItem() {
        return getValue();
    }

    /**
     * Wraps when cyclic, else clamps, and always notifies, even if the index is unchanged.
     * Does nothing while the wheel has no items.
     */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Floor modulo, so negative indexes wrap too: with 5 items, (-1 % 5 + 5) % 5 = 4 and
            // (7 % 5 + 5) % 5 = 2.
            index = (index % count + count) % count;
        } else {
            // Clamped instead: with 5 items, -1 becomes 0 and 7 becomes 4.
            index = Math.max(0, Math.min(index, count - 1));
        }
        setValue(index);
        // NumberPicker's setValue does not call the OnValueChangeListener, so this explicit call
        // is the only way listeners hear a programmatic change.
        notifyChanged(index);
    }

    /**
     * Adding the same listener again has no effect.
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        if (!changingListeners.contains(listener)) {
            changingListeners.add(listener);
        }
    }

    private void notifyChanged(int index) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(index);
        }
    }
}
