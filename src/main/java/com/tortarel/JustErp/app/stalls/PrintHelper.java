/*
 * Prints sale or return orders on a Bluetooth printer and can follow them with item-code labels.
 * PrintOrders and PrintReturnOrders get a print string from the server, keep it in printCode and
 * pass it with printQty to ServicesBlueThPrintNew.startPrint. That service reports connection
 * results to statuHandler. On failure statuHandler offers a retry. On success it may start
 * printReturnSkuInfo, which gets one label string per item and sends each one with quantity 1.
 * isSkuPrint records whether the shared handler is reporting on the order print or the labels.
 * hasJianMaPrint decides whether the label phase follows the order print.
 */
package com.tortarel.JustErp.app.stalls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrintNew;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 打印工具类
 */
public class PrintHelper {

    private String o_id;
    private String ad_id;
    private Context context;
    /**
     * Copies sent for order prints; each label is always sent with quantity 1.
     */
    private int printQty;
    /**
     * Kept so the retry dialog can send the same string again without calling the server.
     */
    private String printCode;

    /**
     * context must be a BaseActivity, because the request helpers and the toasts cast it to
     * Activity and to BaseActivity.
     */
    public PrintHelper(Context context,String o_id,String ad_id,int printQty,JSONArray returnSkuJsonArray){
        this.context = context;
        this.o_id = o_id;
        this.ad_id = ad_id;
        this.printQty = printQty;
        this.returnSkuJsonArray = returnSkuJsonArray;
        mSp = JustSP.get();
    }

    /**
     * Created once by showProDialog and reused; the order phase and the label phase change only
     * its message.
     */
    ProgressDialog pd2;
    public JustSP mSp;
    private boolean isSkuPrint = false;
    private boolean hasJianMaPrint = false;
    /**
     * Item data sent to GetPrintString when the label phase starts.
     */
    private JSONArray returnSkuJsonArray;

    /**
     * 连接打印机后的返回处理
     */
    Handler statuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // startPrint reports through what: -1 means the connection failed, 0 means printing
            // succeeded.
            switch (msg.what) {
                case -1:
                    // 连接失败
                    if(!isSkuPrint){
                        showRePrintDialog();
                    }
                    break;
                case 0:
                    if (pd2 != null)
                        pd2.dismiss();
                    // Example: the order print returns 0 while isSkuPrint is false and
                    // hasJianMaPrint is true, so the flag flips and labels print. A later 0 with
                    // isSkuPrint true resets the flag and ends the chain.
                    if (hasJianMaPrint && !isSkuPrint) {
                        isSkuPrint = true;
                        printReturnSkuInfo(returnSkuJsonArray);
                    } else {
                        isSkuPrint = false;
                    }
                    break;
            }

        }
    };

    private void showProDialog() {
        if (pd2 == null) {
            pd2 = new ProgressDialog(context);
            pd2.setCancelable(true);
            pd2.setCanceledOnTouchOutside(true);
            pd2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        pd2.setMessage(isSkuPrint ? "正在连接打印机,准备打印件码..." : "正在连接打印机,准备打印订单...");
        pd2.show();
    }

    private void showRePrintDialog() {
        // Confirm sends printCode and printQty again to the saved address. Cancel dismisses the
        // progress dialog and still moves on to labels when enabled.
        DialogJst.sendConfrimMessage((Activity) context, !ServicesBlueThPrint.isSkuPrint ? "蓝牙连接失败，是否重新连接打印订单" : "蓝牙连接失败，是否重新连接打印件码", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The retry reports through statuHandler again, so a failure can bring up this
                // dialog once more.
                ServicesBlueThPrintNew.startPrint(context, mSp.getString(ServicesBlueThPrintNew.MAC_ADDRESS), printCode, printQty, statuHandler);
            }
        }, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (pd2 != null)
                    pd2.dismiss();
                if (hasJianMaPrint && !isSkuPrint) {
                    printReturnSkuInfo(returnSkuJsonArray);
                }
            }
        });
    }

    public void printReturnSkuInfo(JSONArray jsonArray) {
        // po_id and co_id are fixed at "0"; the whole object goes over as one JSON string
        // parameter.
        JSONObject obj = new JSONObject();
        obj.put("po_id", "0");
        obj.put("co_id", "0");
        obj.put("JsonData", jsonArray);
        List<Object> params = new LinkedList<>();
        params.add(obj.toJSONString());

        JustRequestUtil.post((Activity) context, "/mobile/service/scm/purchase.aspx", "GetPrintString", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                JSONArray ja = data.getJSONArray("data");
                // Labels use the "BLUETH_PRINTER_MAC_ADDRESS" preference, while order prints read
                // the key in ServicesBlueThPrintNew.MAC_ADDRESS.
                String address = mSp.getString("BLUETH_PRINTER_MAC_ADDRESS");
                showProDialog();
                if (!StringUtil.isEmpty(address)) {
                    // Each returned string is one label job. The flag is set before each send, so
                    // the status replies are read as part of the label phase.
                    for (int i = 0; i < ja.size(); i++) {
                        isSkuPrint = true;
                        String skuSmq = ja.getString(i);
                        ServicesBlueThPrintNew.startPrint(context, address, skuSmq, 1, statuHandler);
                    }
                    ((BaseActivity) context).showToast("发送成功！");
                    ((BaseActivity) context).playEnd();
                } else {
                    ((BaseActivity) context).showToast("使用蓝牙打印请先选择蓝牙打印地址");
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                // Errors shown here come from the GetPrintString request; no print job has been
                // sent at this point.
                DialogJst.showError((Activity) context, msg, 4);
            }
        });

    }

    /**
     * Uses its o_id parameter, not the field. The server's getPrintCode reply carries the
     * printable text under "printCode".
     */
    public void PrintOrders(String o_id) {
        List<Object> para = new ArrayList<Object>();
        para.add(o_id);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "getPrintCode", para, (BaseActivity) context, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            // Any exception while reading the reply, such as a wrong type or a
                            // null, ends in the "打印失败" toast.
                            AjaxInfo ai = (AjaxInfo) msg.obj;
                            if (ai.IsSuccess) {
                                JSONObject obj = (JSONObject) ai.Obj;
                                // A successful reply with no object does nothing: no dialog and no
                                // print.
                                if (obj != null) {
                                    printCode = obj.getString("printCode");
                                    showProDialog();
                                    ServicesBlueThPrintNew.startPrint(context, mSp.getString(ServicesBlueThPrintNew.MAC_ADDRESS), printCode, printQty, statuHandler);
                                }
                            } else {
                                if (ai != null && !StringUtil.isEmpty(ai.ErrorMsg)) {
                                    ((BaseActivity) context).showToast(ai.ErrorMsg);

                                }
                            }
                        } catch (Exception e) {
                            ((BaseActivity) context).showToast("打印失败");
                        }
                    }
                }

        );
    }

    /**
     * Same as PrintOrders except that it calls getPrintCodeReturn.
     */
    public void PrintReturnOrders(String o_id) {
        List<Object> para = new ArrayList<Object>();
        para.add(o_id);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "getPrintCodeReturn", para, (BaseActivity) context, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ai = (AjaxInfo) msg.obj;
                            if (ai.IsSuccess) {
                                JSONObject obj = (JSONObject) ai.Obj;
                                if (obj != null) {
                                    printCode = obj.getString("printCode");
                                    showProDialog();
                                    ServicesBlueThPrintNew.startPrint(context, mSp.getString(ServicesBlueThPrintNew.MAC_ADDRESS), printCode, printQty, statuHandler);
                                }
                            } else {
                                if (ai != null && !StringUtil.isEmpty(ai.ErrorMsg)) {
                                    ((BaseActivity) context).showToast(ai.ErrorMsg);

                                }
                            }
                        } catch (Exception e) {
                            ((BaseActivity) context).showToast("打印失败");
                        }
                    }
                }
        );
    }



}
