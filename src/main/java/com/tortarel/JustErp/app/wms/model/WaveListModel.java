/*
 * Serializable holder for a wave list query: wave id, wave type, page size, the last wave key and
 * the pager_pick flag, all reached through getters and setters.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class WaveListModel implements Serializable {

    private String wave_id;
    /**
     * Primitive int, so the page size is 0 until set.
     */
    private int pageSize;
    private String last_wave_key;
    private String wavetype;
    /**
     * Boxed Boolean, so getPager_pick returns null until set, and unboxing that null into a
     * boolean throws.
     */
    private Boolean pager_pick;

    public String getWave_id() {
        return wave_id;
    }

    public void setWave_id(String wave_id) {
        this.wave_id = wave_id;
    }



    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getLast_wave_key() {
        return last_wave_key;
    }

    public void setLast_wave_key(String last_wave_key) {
        this.last_wave_key = last_wave_key;
    }

    public String getWavetype() {
        return wavetype;
    }

    public void setWavetype(String wavetype) {
        this.wavetype = wavetype;
    }

    public Boolean getPager_pick() {
        return pager_pick;
    }

    public void setPager_pick(Boolean pager_pick) {
        this.pager_pick = pager_pick;
    }
}
