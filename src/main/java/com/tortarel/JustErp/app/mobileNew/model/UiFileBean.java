/*
 * Serializable bean holding one TopBean in field top, accessed through getTopBean and setTopBean.
 */
package com.tortarel.JustErp.app.mobileNew.model;

import java.io.Serializable;

public class UiFileBean implements Serializable{

   private TopBean top;

    public TopBean getTopBean() {
        return top;
    }

    public void setTopBean(TopBean top) {
        this.top = top;
    }

}
