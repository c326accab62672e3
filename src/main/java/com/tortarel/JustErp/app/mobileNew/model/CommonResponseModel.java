/*
 * Keeps a response's UI list in a public field, returned unchanged.
 */
package com.tortarel.JustErp.app.mobileNew.model;

import java.util.List;

public class CommonResponseModel extends BaseModel< List<ViewsBean>>{
    public List<ViewsBean>  UI;

    @Override
    public List<ViewsBean> getUIData() {
        return UI;
    }
}
