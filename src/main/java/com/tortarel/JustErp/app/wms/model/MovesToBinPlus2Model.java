/*
 * Serializable pack id and bin with a confirm flag.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class MovesToBinPlus2Model implements Serializable{

    public String packid;
    public String bin;
    public boolean confirm;
}
