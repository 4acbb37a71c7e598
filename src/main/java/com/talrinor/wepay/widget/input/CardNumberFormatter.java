/*
 * Reformats the field on each edit: beforeTextChanged notes a lone separator deletion, and
 * afterTextChanged removes the digit before it, strips every separator, counts digits before the
 * cursor, regroups, writes the result back past the key listener filter, then restores the cursor.
 * The formatting flag makes the change events of that write-back return early.
 */
package com.talrinor.wepay.widget.input;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups digits by putting the separator at the given indexes of the shown text, e.g. {4, 9, 14,
 * 19} gives "1234 5678 9012 3456 789" and {3, 8} gives "138 0013 8000". The cursor stays after the
 * same digit.
 */
public class CardNumberFormatter implements TextWatcher {

    private final EditText owner;
    private final List<Integer> separatorIndexes;
    private final char separator;

    /** Set while this watcher edits the text itself. */
    private boolean formatting = false;

    /** Index of a separator deleted on its own, or -1. */
    private int deletedSeparatorAt = -1;

    public CardNumberFormatter(EditText owner, List<Integer> separatorIndexes, char separator) {
        this.owner = owner;
        this.separatorIndexes = separatorIndexes;
        this.separator = separator;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Skips the events of this watcher's own write-back, which would otherwise mark separators
        // again.
        if (formatting) {
            return;
        }
        // Deleting a separator alone also deletes the digit before it.
        deletedSeparatorAt = (count == 1 && after == 0 && s.charAt(start) == separator) ? start : -1;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        formatting = true;
        // E.g. deleting the space of "1234 5678" leaves "12345678", this removes the 4 to give
        // "1235678", and regrouping below gives "1235 678". A separator at index 0 has no digit
        // before it and is left alone.
        if (deletedSeparatorAt > 0) {
            s.delete(deletedSeparatorAt - 1, deletedSeparatorAt);
        }
        deletedSeparatorAt = -1;

        int cursor = Selection.getSelectionEnd(s);
        // With no selection the index is -1, and the cursor is taken as the end.
        if (cursor < 0) {
            cursor = s.length();
        }
        // Digits before the cursor, so it can be put back after the same digit.
        int digitsBefore = 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != separator) {
                digits.append(c);
                if (i < cursor) {
                    digitsBefore++;
                }
            }
        }

        StringBuilder formatted = new StringBuilder();
        int newCursor = 0;
        for (int i = 0; i < digits.length(); i++) {
            // Separator indexes are positions in the grouped text, so earlier separators count;
            // {4, 9} puts one before the 5th digit and one before the 9th.
            if (separatorIndexes.contains(formatted.length())) {
                formatted.append(separator);
            }
            formatted.append(digits.charAt(i));
            // newCursor lands right after the digitsBefore-th digit, before any separator that
            // follows it; with digitsBefore 0 it stays 0.
            if (i + 1 == digitsBefore) {
                newCursor = formatted.length();
            }
        }

        // Skipping an already grouped text avoids a needless replace and cursor jump.
        if (!formatted.toString().equals(s.toString())) {
            // A number field's digits key listener also filters the text and would drop the separators:
            // only the other filters (the length limit) apply to the grouped text.
            InputFilter[] filters = s.getFilters();
            List<InputFilter> kept = new ArrayList<InputFilter>();
            for (InputFilter filter : filters) {
                if (!(filter instanceof KeyListener)) {
                    kept.add(filter);
                }
            }
            s.setFilters(kept.toArray(new InputFilter[0]));
            s.replace(0, s.length(), formatted);
            // The original filters, key listener included, go back on for the user's next input.
            s.setFilters(filters);
            // A length filter may have cut the text.
            owner.setSelection(Math.min(newCursor, s.length()));
        }
        formatting = false;
    }
}
