/*
 * Base activity for the ERP screens: on each resume it wires the top back button, and it offers
 * helpers that other screens reuse. Network calls go through WMSHttpUtil with an inner Handler
 * that shows an error dialog when the reply failed, then copies the reply into a fresh AjaxInfo
 * and forwards it to the caller's Handler. The print helpers ask sale_new.aspx for a print code
 * for one order id and hand it, once or qty times, to ServicesBlueThPrint; failures become toasts
 * or an error dialog. checkSkuId rejects barcodes with a leading or trailing space only for the
 * company ids listed in isCheckSkuidEmpty.
 */
package com.tortarel.JustErp.app.stalls;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PrintInfo;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ERP端页面基类
 */
public class ErpBaseActivity extends MainBaseActivity {

    /**
     * Set in initErpComponse on every resume and cleared in onDestroy; the click listener compares
     * the clicked view against it by identity.
     */
    public View backBtn;

    /**
     * Closes the screen and plays a slide-to-the-right exit; overridePendingTransition is called
     * right after finish so the animation applies to this exit.
     */
    View.OnClickListener backBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left,
                        R.anim.anim_to_right);
            }

        }
    };
    // 是否第一次进入页面标识
    private boolean isRunTimesFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after setContentView, since findViewById searches the current layout; a layout
     * without top_back_btn leaves backBtn null and setOnClickListener then throws.
     */
    protected void initErpComponse() {
        // top part
        backBtn = findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(backBtnClick);// 返回按钮

    }

    /**
     * Writes into the layout's top_title view; when the layout has no such view the call does
     * nothing.
     */
    protected void setTitle(String titleStr) {
        TextView top_title = (TextView) findViewById(R.id.top_title);
        if (top_title != null) {
            top_title.setText(titleStr);
        }
    }

    @Override
    public void setFocus(EditText editText) {
        super.setFocus(editText);
    }

    /**
     * Shows the text in the shared error dialog; the 3 is passed straight through to
     * DialogJst.showError.
     */
    protected void setErrorInfo(String outPutInfo) {
        DialogJst.showError(this, outPutInfo, 3);
    }

    @Override
    protected void onResume() {
        // Looks the back button up again on each resume, so whichever layout is set by then is the
        // one that gets wired.
        initErpComponse();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the view reference and swaps the content for an empty View before the super call,
        // so the old layout tree is no longer attached to this activity.
        backBtn = null;
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    /**
     * Callers receive a new AjaxInfo holding IsSuccess, SrcReturnValue, Obj and Message; ErrorMsg
     * is not copied, and on failure it is shown here in an error dialog instead. delHandle must be
     * non-null.
     */
    public void post(String _CallPath, String _Mothed, List<Object> paramList, final Handler delHandle) {

        WMSHttpUtil.postObject(_CallPath, _Mothed, paramList, this, new Handler() {

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // 获取参数
                AjaxInfo t = (AjaxInfo) msg.obj;
                // The dialog is shown before forwarding, and the caller's Handler is still called
                // on failure, so callers must check IsSuccess themselves.
                if (!t.IsSuccess) {
                    DialogJst.showError(ErpBaseActivity.this, t.ErrorMsg, 3);                }

                // 将参数转发到调用方
                Message msgSub = new Message();
                AjaxInfo backT = new AjaxInfo();
                backT.IsSuccess = t.IsSuccess;
                backT.SrcReturnValue = t.SrcReturnValue;
                backT.Obj = t.Obj;
                backT.Message = t.Message;
                msgSub.obj = backT;
                // sendMessage queues the copy on delHandle's looper, so the caller's handleMessage
                // runs later, not inside this call.
                delHandle.sendMessage(msgSub);
            }
        });
    }

    /**
     * Same flow as post but through WMSHttpUtil.postString; the forwarded AjaxInfo carries
     * ErrorMsg rather than Message, so callers here can read the server error text.
     */
    protected void postString(String _CallPath, String _Mothed, List<Object> paramList, final Handler delHandle) {

        WMSHttpUtil.postString(_CallPath, _Mothed, paramList, this, new Handler() {

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // 获取参数

                AjaxInfo t = (AjaxInfo) msg.obj;
                if (!t.IsSuccess) {
                    DialogJst.showError(ErpBaseActivity.this, t.ErrorMsg, 3);                }

                // 将参数转发到调用方
                Message msgSub = new Message();
                AjaxInfo backT = new AjaxInfo();
                backT.IsSuccess = t.IsSuccess;
                backT.SrcReturnValue = t.SrcReturnValue;
                backT.ErrorMsg = t.ErrorMsg;
                backT.Obj = t.Obj;
                msgSub.obj = backT;
                delHandle.sendMessage(msgSub);
            }
        });
    }

    /**
     * Maps each printer's PrintType to its ServiseKey; if two entries share a PrintType, the later
     * one in the list wins. An empty list gives an empty map.
     */
    protected HashMap<String, Integer> getPrinterSet() {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        List<PrintInfo> printInfos = WMSHttpUtil.getPrintUtil().GetPrintList();
        if (printInfos.size() > 0) {
            for (PrintInfo item : printInfos) {
                result.put(item.PrintType, item.ServiseKey);
            }
        }
        return result;

    }

    /**
     * True only when _CompanyId is one of the two listed ids; this decides whether checkSkuId
     * applies its space rules at all.
     */
    public boolean isCheckSkuidEmpty(){
        List<Integer> wlist = new ArrayList();
        wlist.add(10000280);
        wlist.add(100000320);
        if(wlist.contains(_CompanyId)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns true when the barcode passes; on failure it shows an error dialog and returns false.
     * For other companies, and for an empty barcode, it returns true without checking.
     */
    public boolean checkSkuId(String skuId){
        String headStr;
        if(isCheckSkuidEmpty())
        {
            if(!StringUtil.isEmpty(skuId) && skuId.length()>=1){
                // Trimming the first character leaves an empty string only when that character is
                // whitespace: for " A12" headStr becomes "" and the leading-space error fires,
                // while "A12 " passes here and fails at the endsWith check.
                headStr = skuId.substring(0,1).trim();
            }else {
                return true;
            }
            if(StringUtil.isEmpty(headStr))
            {
                setErrorInfo("商品条码首位不允许是空格");
                return  false;
            }
            else {
                if(skuId.endsWith(" ")){
                    setErrorInfo("商品条码尾部不允许是空格");
                    return  false;
                }
                return true;
            }
        }
        else {
            return true;
        }
    }

    //单据打印
    public void PrintOrder(String oid) {
        // Posts the order id as the only parameter of getPrintCode; on success the reply's Obj is
        // cast to a JSON object whose printCode string is sent to the Bluetooth print service.
        List<Object> list = new ArrayList<>();
        list.add(oid);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "getPrintCode", list, this,
                new Handler() {
                    @SuppressWarnings("unchecked")
                    public void handleMessage(android.os.Message msg) {
                        // Any exception while handling the reply stops the print, and its text
                        // is shown in an error dialog.
                        try {
                            AjaxInfo t = (AjaxInfo) msg.obj;
                            if (t.IsSuccess) {
                                JSONObject obj = (JSONObject) t.Obj;
                                // A successful reply with no Obj prints nothing and shows nothing.
                                if (obj != null) {
                                    String data = obj.getString("printCode");
                                    ServicesBlueThPrint.startPrint(ErpBaseActivity.this, data);
                                }
                            } else {
                                // ErrorMsg takes priority over Message; when both are empty no
                                // toast is shown.
                                if (t != null && !StringUtil.isEmpty(t.ErrorMsg)) {
                                    showToast(t.ErrorMsg);
                                } else if (t != null && !StringUtil.isEmpty(t.Message)) {
                                    showToast(t.Message);
                                }
                            }
                        } catch (Exception ex) {
                            // ex.toString() puts the exception class name before its message, so
                            // the dialog shows both.
                            setErrorInfo(ex.toString());
                        }
                    }
                });

    }

    //单据打印
    public void PrintOrders(String oid,final int qty) {
        // Same request as PrintOrder, but the one printCode is repeated qty times in a list so the
        // print service gets all copies in one call; a qty of zero or less gives an empty list.
        List<Object> list = new ArrayList<>();
        list.add(oid);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "getPrintCode", list, this,
                new Handler() {
                    @SuppressWarnings("unchecked")
                    public void handleMessage(android.os.Message msg) {
                        try {
                            AjaxInfo t = (AjaxInfo) msg.obj;
                            if (t.IsSuccess) {
                                JSONObject obj = (JSONObject) t.Obj;
                                if (obj != null) {
                                    // This local list shadows the outer request parameter list,
                                    // which has already been sent.
                                    ArrayList<String> list = new ArrayList<>();
                                    String data = obj.getString("printCode");
                                    // For qty 3 the list holds the same printCode three times.
                                    for (int i = 0; i < qty; i++) {
                                        list.add(data);
                                    }
                                    ServicesBlueThPrint.startPrint(ErpBaseActivity.this, list);
                                }
                            } else {
                                if (t != null && !StringUtil.isEmpty(t.ErrorMsg)) {
                                    showToast(t.ErrorMsg);
                                } else if (t != null && !StringUtil.isEmpty(t.Message)) {
                                    showToast(t.Message);
                                }
                            }
                        } catch (Exception ex) {
                            setErrorInfo(ex.toString());
                        }
                    }
                });

    }

    //退货单据打印
    public void PrintReturnOrder(String oid) {
        // Same flow as PrintOrder but calls getPrintCodeReturn, printing a single copy of the
        // return-order code.
        List<Object> list = new ArrayList<>();
        list.add(oid);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "getPrintCodeReturn", list, this,
                new Handler() {
                    @SuppressWarnings("unchecked")
                    public void handleMessage(android.os.Message msg) {
                        try {
                            AjaxInfo t = (AjaxInfo) msg.obj;
                            if (t.IsSuccess) {
                                JSONObject obj = (JSONObject) t.Obj;
                                if (obj != null) {
                                    String data = obj.getString("printCode");
                                    ServicesBlueThPrint.startPrint(ErpBaseActivity.this, data);
                                }
                            } else {
                                if (t != null && !StringUtil.isEmpty(t.ErrorMsg)) {
                                    showToast(t.ErrorMsg);
                                } else if (t != null && !StringUtil.isEmpty(t.Message)) {
                                    showToast(t.Message);
                                }
                            }
                        } catch (Exception ex) {
                            setErrorInfo(ex.toString());
                        }
                    }
                });

    }

    //退货单据打印
    public void PrintReturnOrders(String oid,final int qty) {
        // Return-order counterpart of PrintOrders: fetches the code from getPrintCodeReturn and
        // sends it to the print service qty times.
        List<Object> list = new ArrayList<>();
        list.add(oid);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "getPrintCodeReturn", list, this,
                new Handler() {
                    @SuppressWarnings("unchecked")
                    public void handleMessage(android.os.Message msg) {
                        try {
                            AjaxInfo t = (AjaxInfo) msg.obj;
                            if (t.IsSuccess) {
                                JSONObject obj = (JSONObject) t.Obj;
                                if (obj != null) {
                                    ArrayList<String> list = new ArrayList<>();
                                    String data = obj.getString("printCode");
                                    for (int i = 0; i < qty; i++) {
                                        list.add(data);
                                    }
                                    ServicesBlueThPrint.startPrint(ErpBaseActivity.this, list);
                                }
                            } else {
                                if (t != null && !StringUtil.isEmpty(t.ErrorMsg)) {
                                    showToast(t.ErrorMsg);
                                } else if (t != null && !StringUtil.isEmpty(t.Message)) {
                                    showToast(t.Message);
                                }
                            }
                        } catch (Exception ex) {
                            // Any cast or parse failure while reading the reply ends up here and
                            // is shown in the error dialog instead of crashing the handler.
                            setErrorInfo(ex.toString());
                        }
                    }
                });

    }
}
