/*
 * Field-less marker class; an instance carries only its type.
 */
package com.tortarel.JustErp.app.stalls.model;

public class DrpUpdateEvent {
}
