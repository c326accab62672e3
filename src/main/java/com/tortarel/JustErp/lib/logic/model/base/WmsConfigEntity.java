/*
 * Declares a String-to-Object HashMap type that adds no fields or methods.
 */
package com.tortarel.JustErp.lib.logic.model.base;

import java.util.HashMap;

public class WmsConfigEntity extends HashMap<String, Object> {
}
