/*
 * Stand-in: the MMKV key-value store (a library with a native part) is not in this build; this store
 * keeps its keys in a preference file of its own.
 */
package com.tortarel.JustErp.common.sp;

import android.content.Context;

/**
 * The store SPUtil uses above SDK 15. The MMKV library (and its native part) is not in this build, so
 * the store keeps its keys in a preference file of its own, "mmkv_" + id, with the behaviour of
 * SharePreference.
 */
public class MMkvPreference extends SharePreference {

    public MMkvPreference(Context context, String id) {
        super(context, "mmkv_" + id);
    }
}
