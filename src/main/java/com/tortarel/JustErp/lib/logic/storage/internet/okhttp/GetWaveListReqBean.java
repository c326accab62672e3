/*
 * Empty request type with no fields or methods of its own.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

public class GetWaveListReqBean {
}
