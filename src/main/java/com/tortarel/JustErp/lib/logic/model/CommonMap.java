/*
 * Case-insensitive string-keyed map: each key is upper-cased for lookup, while the spelling first
 * stored is kept for getSrcKey. The typed getters cast the stored value directly, so a value of
 * another type throws ClassCastException. A missing key yields null, an empty string, 0 or false.
 * A null key throws NullPointerException in every method that takes one.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommonMap {

    /**
     * Holds the first-seen spelling of a key, its upper-case form and the latest value.
     */
    class KeySet{
        public String srcKey;
        public String newKey;
        public Object value;
    }

    private Map<String,KeySet> cMap = new HashMap<String, KeySet>();

    public void set(String key,Object object){
        // toUpperCase uses the default locale, so key folding can differ between device locales.
        String uperKey = key.toUpperCase();
        KeySet keySet = new KeySet();
        // Setting an existing key under any casing replaces only the value. Example: set("Name",1)
        // then set("NAME",2) keeps srcKey "Name" with value 2.
        if(cMap.containsKey(uperKey)){
            keySet = cMap.get(uperKey);
            keySet.value = object;
        }else {
            keySet.newKey = uperKey;
            keySet.srcKey = key;
            keySet.value = object;
        }
        cMap.put(uperKey,keySet);
    }

    /**
     * A key stored with a null value and a missing key both return null; containsKey tells them
     * apart.
     */
    public Object  get(String key){
        String uperKey = key.toUpperCase();
        if(cMap.containsKey(uperKey)){
            KeySet o = cMap.get(uperKey);
            return o.value;
        }
        return  null;
    }

    public String  getString(String key){
        String uperKey = key.toUpperCase();
        if(cMap.containsKey(uperKey)){
            KeySet o = cMap.get(uperKey);
            return (String) o.value;
        }
        return  "";
    }

    public int  getInt(String key){
        String uperKey = key.toUpperCase();
        if(cMap.containsKey(uperKey)){
            KeySet o = cMap.get(uperKey);
            // The cast unboxes an Integer, so a stored null throws NullPointerException and a Long
            // throws ClassCastException.
            return (int) o.value;
        }
        return 0;
    }

    public boolean  getBoolean(String key){
        String uperKey = key.toUpperCase();
        if(cMap.containsKey(uperKey)){
            KeySet o = cMap.get(uperKey);
            return (boolean) o.value;
        }
        return false;
    }

    public boolean containsKey(String key){
        String uperKey = key.toUpperCase();
        boolean ret = cMap.containsKey(uperKey);
        return ret;
    }

    /**
     * Builds a new set of the stored spellings, so changing it does not change the map.
     */
    public Set<String> getSrcKey(){
        Set<String> keys = new HashSet<>();
        for(String key:cMap.keySet()){
            KeySet keySet = cMap.get(key);
            keys.add(keySet.srcKey);
        }
        return keys;
    }

}
