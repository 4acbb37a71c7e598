/*
 * Callback that WheelView uses to report each new item index.
 */
package com.talrinor.wepay.widget.picker;

/**
 * Told the new position each time a WheelView's current item changes, while scrolling too.
 */
public interface OnWheelChangedListener {
    void onChanged(int newIndex);
}
