/*
 * Map from string key to Boolean that can be shared between threads; ConcurrentHashMap rejects
 * null keys and null values.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.concurrent.ConcurrentHashMap;

public class MenuRoleMap extends ConcurrentHashMap<String, Boolean> {

}
