/*
 * Orders SubSkuModel items by descending qty, so a sort puts the largest quantity first.
 */
package com.tortarel.JustErp.lib.utils;

import com.tortarel.JustErp.lib.utils.model.SubSkuModel;

import java.util.Comparator;

public class SubSkuComparator implements Comparator<SubSkuModel> {
    @Override
    public int compare(SubSkuModel o1, SubSkuModel o2) {
        int diff= o2.qty-o1.qty;
        return diff;
    }
}
