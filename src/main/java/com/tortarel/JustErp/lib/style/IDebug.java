/*
 * Lets a component be switched into or out of debug mode.
 */
package com.tortarel.JustErp.lib.style;

public interface IDebug {
    void setDebug(boolean isDebug);
}
