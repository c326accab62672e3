package com.tortarel.JustErp.common.util.model;

import java.util.Comparator;

/**
 * Orders map keys by their natural string order (used by StringUtil.sortMapByKey).
 */
public class MapKeyComparator implements Comparator<String> {
    @Override
    public int compare(String str1, String str2) {
        return str1.compareTo(str2);
    }
}
