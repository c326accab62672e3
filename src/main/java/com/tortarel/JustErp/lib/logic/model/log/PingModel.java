/*
 * Serializable pair of strings: a ping value and its time.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import java.io.Serializable;

public class PingModel implements Serializable {

    public String ping;
    public String pingTime;

}
