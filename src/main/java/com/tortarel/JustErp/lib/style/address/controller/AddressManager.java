/*
 * Eager singleton holder with no state or operations beyond its shared instance.
 */
package com.tortarel.JustErp.lib.style.address.controller;

public class AddressManager {
    private static final AddressManager mManager = new AddressManager();

    public static AddressManager getInstance() {
        return mManager;
    }
}
