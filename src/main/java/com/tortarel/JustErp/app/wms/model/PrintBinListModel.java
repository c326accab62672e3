/*
 * Carries one or more pack ids joined into a single string.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class PrintBinListModel implements Serializable {
    public String packIds; // 多个包号用,分隔
}
