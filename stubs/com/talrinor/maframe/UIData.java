// Stand-in for the maker's com.talrinor.maframe library (not available here): marker for a screen's saved state.
package com.talrinor.maframe;

import java.io.Serializable;

/**
 * Data of an activity and its fragments, kept across recreation through the saved state.
 */
public interface UIData extends Serializable {
}
