/*
 * Mutable static counters and limits for logging. triggerTime works out to 300000 ms.
 */
package com.tortarel.JustErp.lib.logic.config;

public class LogConfig {

    public static int errCount = 0;
    public static long timeOut = 2000;
    public static int triggerTime = 1000 * 60 * 5; //ms, 5分钟

    public static boolean enable = true;
}
