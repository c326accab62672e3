/*
 * Response holding one boolean result, which is false unless set.
 */
package com.tortarel.JustErp.lib.logic.model.response;

public class AppSingleResult {
    public boolean res;
}
