/*
 * Holds one shared string constant, OBTAIN_NUMBER, for use elsewhere.
 */
package com.talnoto.util;

public class Constants_LM {

    public static final String OBTAIN_NUMBER = "daytask_obtain_number";
}
