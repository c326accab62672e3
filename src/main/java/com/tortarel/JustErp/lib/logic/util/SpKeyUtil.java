/*
 * Resolves a string resource id to its text through Small's app context.
 */
package com.tortarel.JustErp.lib.logic.util;

import net.jaltador.small.Small;

public class SpKeyUtil {

    public static String getString(int keyId) {
        return Small.getContext().getString(keyId);
    }

}
