/*
 * A sort option made of a key, a name and an isDefault flag.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.response;

import java.io.Serializable;

public class P2DPurchaseSortBean implements Serializable {
    public String key;
    public String name;
    public boolean isDefault;
}
