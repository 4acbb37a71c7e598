// Stand-in for the maker's com.talrinor.maframe library (not available here): listener for a cancelled progress.
package com.talrinor.maframe.concurrent;

/**
 * Told when the user cancels a progress dialog shown with the given level.
 */
public interface CancelListener {
    void onCancel(int level);
}
