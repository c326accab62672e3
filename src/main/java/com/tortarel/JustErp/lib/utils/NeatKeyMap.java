package com.tortarel.JustErp.lib.utils;

import java.util.HashMap;

/**
 * A HashMap whose String keys are tidied before use: surrounding blanks are cut and letters are
 * upper-cased, so " sp001" and "SP001" are the same key. Scanned or typed codes thus find the
 * entries stored under the server's codes.
 */
public class NeatKeyMap<K, V> extends HashMap<K, V> {

    @SuppressWarnings("unchecked")
    private Object neat(Object key) {
        if (key instanceof String) {
            return ((String) key).trim().toUpperCase();
        }
        return key;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V put(K key, V value) {
        return super.put((K) neat(key), value);
    }

    @Override
    public V get(Object key) {
        return super.get(neat(key));
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(neat(key));
    }

    @Override
    public V remove(Object key) {
        return super.remove(neat(key));
    }
}
