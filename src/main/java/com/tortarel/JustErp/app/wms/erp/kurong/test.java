/*
 * Posts an empty parameter list to the out-count endpoint's "CheckBinNew" method, using the
 * context from Small.getContext(). Neither callback acts on the result.
 */
package com.tortarel.JustErp.app.wms.erp.kurong;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;

import net.jaltador.small.Small;

class test {
    void test(){
        ArrayList parem=new ArrayList();
        JustRequestUtil.post(Small.getContext(), "/app/wms/OutCount/OutCount.aspx", "CheckBinNew", parem, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }
}
