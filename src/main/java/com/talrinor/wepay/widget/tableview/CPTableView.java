/*
 * Renders TableItem rows as checkable text rows stacked vertically and forwards row clicks to one
 * listener by position. Items are added and changed without redrawing. refresh() throws away all
 * rows and inflates one row per item from its current title, selected flag and enabled flag. The
 * listener field is read at click time, so it may be set before or after refresh.
 */
package com.talrinor.wepay.widget.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A short list of rows with a check mark on the selected ones. Item changes show only after
 * refresh().
 */
public class CPTableView extends LinearLayout {

    private final List<TableItem> items = new ArrayList<TableItem>();
    private OnItemClickListener itemClickListener = null;

    public CPTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addItem(TableItem item) {
        items.add(item);
    }

    /**
     * A position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public TableItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Unselects every item, without redrawing.
     */
    public void clearSelection() {
        for (TableItem item : items) {
            item.selected = false;
        }
    }

    /**
     * Rebuilds the rows from the items.
     */
    public void refresh() {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < items.size(); i++) {
            TableItem item = items.get(i);
            // The platform's single-choice row layout has a CheckedTextView as its root, which is
            // why this cast holds; attachToRoot false leaves the adding to addView below.
            CheckedTextView row = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, this, false);
            row.setText(item.title);
            row.setChecked(item.selected);
            // A disabled row takes no clicks.
            row.setEnabled(item.enabled);
            // Copied to a final local so each click listener reports its own row's index as of
            // this refresh.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            addView(row);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
