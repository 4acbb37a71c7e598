/*
 * Wraps an array of items for WheelView, which reads only the count and each item's toString text;
 * the two resource ids are stored here and not read here.
 */
package com.talrinor.wepay.widget.picker.adapter;

import android.content.Context;

/**
 * Items of a WheelView. A null array counts as empty.
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;
    private int itemResource;
    private int itemTextResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    /**
     * Row layout. Kept for the callers; WheelView draws its rows itself.
     */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    /**
     * Text view id in the row layout. Kept for the callers as well.
     */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        // A null array reports 0, which WheelView turns into a single blank row.
        return items == null ? 0 : items.length;
    }

    public String getItemText(int index) {
        return items[index].toString();
    }
}
