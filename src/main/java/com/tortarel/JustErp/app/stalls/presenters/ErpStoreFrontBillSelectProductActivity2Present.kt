/*
 * Fetches a supplier's stock-display settings from the server and turns them into a number that
 * selects how stock is shown. getQuerySupplierConfig sends a QuerySupplierConfig request, and its
 * handler stores the reply in this object's three fields. The handler then posts an EventBus
 * message with code GET_QUERY_SUPPLIER_CONFIG, on success and on failure alike.
 * getPdaStockShowType only reads those fields, so callers should wait for that event. Before any
 * reply arrives, the default values make it return 0 for either argument.
 */
package com.tortarel.JustErp.app.stalls.presenters

import android.os.Handler
import android.os.Message
import android.text.TextUtils

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.logic.BaseActivity
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel
import com.tortarel.JustErp.lib.utils.weak.WeakHandlerCallback

import org.greenrobot.eventbus.EventBus

import java.lang.ref.WeakReference

class ErpStoreFrontBillSelectProductActivity2Present(private val weakContext: WeakReference<out BaseActivity>)
{
    /**
     * Holds the reply's HideStock value. It picks which branch getPdaStockShowType takes when
     * quantity is checked.
     */
    private var canShowStock = false
    private var showStock = false
    /**
     * Default 1 gives no display unless showStock is true. A value of 0 turns on display in
     * getPdaStockShowType.
     */
    private var notShowStockType = 1

    fun getQuerySupplierConfig(supplierId: String?)
    {
        // A null or empty id returns at once, so no request is sent and no event is posted.
        if (TextUtils.isEmpty(supplierId))
        {
            return
        }
        // If the activity is already collected, nothing is sent and no event follows.
        weakContext.get()?.let { activity ->
            WMSHttpUtil.postObject(
                "/app/drp/drp_common.aspx",
                "QuerySupplierConfig",
                listOf<String>(supplierId.toString()),
                activity,
                Handler(object : WeakHandlerCallback<BaseActivity>(activity)
                {
                    override fun handleMessage(msg: Message?): Boolean
                    {
                        try
                        {
                            // A missing or non-AjaxInfo payload, or IsSuccess false, leaves all
                            // three fields at their previous values.
                            val info = msg?.obj as? AjaxInfo
                            if (info?.IsSuccess == true)
                            {
                                val jsonObject = info.Obj as? JSONObject
                                jsonObject?.let {
                                    // A missing HideStock key counts as false.
                                    canShowStock = it.getBoolean("HideStock") ?: false
                                    showStock = it.getBoolean("ShowStock")
                                    // NotShowStockType is read only when ShowStock is false;
                                    // otherwise the earlier value is kept.
                                    if (!showStock.toString().toBoolean())
                                    {
                                        notShowStockType =
                                            it.getIntValue("NotShowStockType")
                                    }
                                }
                            }
                        }
                        catch (e: Exception)
                        {
                            // Errors while reading the reply are shown on the handler's activity
                            // if it still exists. The event below is posted anyway.
                            mContext.get()?.let { DialogJst.showError(it, e, 4) }
                        }

                        // The payload is empty, so listeners get the outcome by calling
                        // getPdaStockShowType.
                        EventBus.getDefault()
                            .post(EventBusMsgModel(GET_QUERY_SUPPLIER_CONFIG, ""))
                        return true
                    }
                })
            )
        }
    }

    /**
     * Stock display type for the PDA; 0 when no stock is shown.
     */
    fun getPdaStockShowType(checkQty: Boolean): Int
    {
        // With checkQty and canShowStock true, the result is 1 or 0. With canShowStock false,
        // showStock gives 3, and otherwise type 0 gives 1. Without checkQty, the result is 2 or 0.
        // Example: checkQty=true, canShowStock=false, showStock=false, notShowStockType=0 returns
        // 1.
        return if (checkQty){
            if (canShowStock)
            {
                if (showStock||notShowStockType==0) 1 else 0
            }
            else
            {
                if (showStock) 3 else if (notShowStockType==0) 1 else 0
            }
        }else{
            if (showStock||notShowStockType==0) 2 else 0
        }
    }

    companion object
    {
        // Message code that marks this presenter's completion event on the shared EventBus.
        const val GET_QUERY_SUPPLIER_CONFIG = 1
    }
}
