package com.tortarel.JustErp.lib.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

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

    @Override
    public V getOrDefault(Object key, V defaultValue) {
        return super.getOrDefault(neat(key), defaultValue);
    }

    @SuppressWarnings("unchecked")
    @Override
    public V putIfAbsent(K key, V value) {
        return super.putIfAbsent((K) neat(key), value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
        return super.computeIfAbsent((K) neat(key), mappingFunction);
    }
}
