/*
 * Paging request: page number, page size, and scene and status filter strings.
 */
package com.tortarel.JustErp.lib.logic.model;

public class LoadAsPageBean {

    public int page;
    public int pageSize;
    public String scenes;

    public String status;
}
