/*
 * Scales dp by the screen density and rounds; e.g. 15 dp at density 1.5 gives 22.5, then 23 px.
 */
package com.talrinor.wepay.utils;

import android.content.Context;

public final class DisplayUtils {

    /**
     * dp to px, rounded, e.g. 20 dp is 40 px at density 2.
     */
    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
