/*
 * Holds a wave id, an only-unpicked flag and a sort type for a request.
 */
package com.tortarel.JustErp.app.wms.model;

public class RuquestParameten {
    public String WaveId;
    public boolean IsOnlyUnPicked;
    public String SortType;
}
