/*
 * Declares an empty class with no fields or methods.
 */
package com.tortarel.JustErp.app.wms.model;

public class WaveInfo {
}
