/*
 * Keeps the most recently used waves, newest first and capped at two entries. updateCurrent is the
 * only method that reorders or trims this list.
 */
package com.tortarel.JustErp.app.wms.erp.wave.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WaveHistoryModel {
    public List<WaveHis> list = new ArrayList<>();

    public void updateCurrent(WaveHis current) {
        if (list == null) {
            list = new ArrayList<>();
        }

        // If the same id appears more than once, the last match wins. A found entry keeps its own
        // double-seed flag, and only its time is refreshed.
        int findIndex = 0;
        WaveHis findObj = null;
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).waveId, current.waveId)) {
                findObj = list.get(i);
                findIndex = i;
            }
        }
        if (findObj == null) {
            list.add(0, new WaveHis(current.waveId, current.isDoubuleSeed));
        }else{
            // This is a swap, not a shift: with [A,B], current B gives [B,A]. A new C gives
            // [C,A,B], which is then cut to [C,A].
            Collections.swap(list, 0, findIndex);
            list.get(0).time = System.currentTimeMillis();
        }
        // keep only the two most recent entries
        if (list.size() > 2) {
            list = list.subList(0, 2);
        }
    }

    public static class WaveHis {
        public String waveId;
        public boolean isDoubuleSeed;
        public long time;

        public WaveHis() {
        }

        /**
         * The double-seed flag is false and the time is set to now; the no-argument constructor
         * leaves the time at 0.
         */
        public WaveHis(String waveId) {
            this.waveId = waveId;
            this.isDoubuleSeed = false;
            this.time = System.currentTimeMillis();
        }

        public WaveHis(String waveId, boolean isDoubuleSeed) {
            this.waveId = waveId;
            this.isDoubuleSeed = isDoubuleSeed;
            this.time = System.currentTimeMillis();
        }
    }
}
