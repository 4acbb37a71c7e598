/*
 * A null-tolerant emptiness test, so callers need no separate null check.
 */
package com.talrinor.wepay.util;

import java.util.Collection;

public final class CollectionUtils {

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
