/*
 * Serializable bean whose six private fields are each reached only through a plain getter and
 * setter, with no checks and no derived values.
 */
package com.tortarel.JustErp.app.wms.erp.wave.model;

import java.io.Serializable;

public class WaveListModel implements Serializable {
    private String wave_id;
    private int pageSize;
    private String last_wave_key;
    private String wavetype;
    private boolean pager_pick;
    private long local_time;

    public WaveListModel() {
    }

    /**
     * Sets only the id. pageSize and local_time stay 0, the other strings stay null and pager_pick
     * stays false until their setters are called.
     */
    public WaveListModel(String wave_id) {
        this.wave_id = wave_id;
    }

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

    /**
     * This boolean getter uses the get prefix rather than is, so callers and any bean tooling must
     * look for getPager_pick.
     */
    public boolean getPager_pick() {
        return pager_pick;
    }

    public void setPager_pick(boolean pager_pick) {
        this.pager_pick = pager_pick;
    }

    public long getLocal_time() {
        return local_time;
    }

    public void setLocal_time(long local_time) {
        this.local_time = local_time;
    }

}
