/*
 * Mutable state of one CPTableView row: a fixed id and title, plus enabled and selected flags that
 * the view reads on refresh.
 */
package com.talrinor.wepay.widget.tableview;

/**
 * One row of a CPTableView. Rows are enabled and not selected unless set otherwise.
 */
public class TableItem {

    public final int id;
    public final CharSequence title;
    public boolean enabled = true;
    public boolean selected = false;

    public TableItem(CharSequence title) {
        // The id defaults to 0.
        this(0, title);
    }

    public TableItem(int id, CharSequence title) {
        this.id = id;
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
