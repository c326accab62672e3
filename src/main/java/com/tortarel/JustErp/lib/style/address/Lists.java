/*
 * Null-tolerant emptiness checks: a null collection counts as empty, so notEmpty returns false for
 * it.
 */
package com.tortarel.JustErp.lib.style.address;

import java.util.Collection;

/**
 * Collection checks.
 */
public class Lists {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean notEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }
}
