/*
 * Loads a seed wave for a wave id and posts single-SKU seeding requests, reporting each outcome
 * back through IQuickSeedView. In checkWaveId, the raw reply reaches a Handler callback, which
 * hands the AjaxInfo object to parseSeedWave. parseSeedWave turns it into a SeedWaveModel for
 * onWaveIdChecked. In seedSkuItem, a QuickSeedRequestBean is serialised and posted through
 * JustRequestUtil, and the reply reaches a SeedCallback that calls onSkuSeeded. The only shared
 * state is mView, which supplies the Context for both requests and receives every result.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.prsenter

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.p2d.model.QuickSeedRequestBean
import com.tortarel.JustErp.app.wms.model.QuickSeedResult
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel
import com.tortarel.JustErp.lib.logic.model.erp.SeedModel
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel
import com.tortarel.JustErp.lib.logic.model.erp.SkuSnModel
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack

class QuickSeedPresenter(mView: IQuickSeedView) {
    var mView: IQuickSeedView = mView


    /**
     * Each callback carries a success flag and a message; on failure the data argument is null.
     */
    interface IQuickSeedView {
        fun onWaveIdChecked(success: Boolean, msg: String?, data: SeedWaveModel?)
        fun onSkuSeeded(success: Boolean, msg: String?, skuSn: String, data: QuickSeedResult?)
        fun getContext(): Context
    }

    /**
     * Input that StringUtil.isPositiveInteger rejects is answered locally as a failure, and no
     * request is sent; otherwise the wave id and a false flag are posted to LoadFullSeedWave.
     */
    fun checkWaveId(waveId: String) {
        if (StringUtil.isPositiveInteger(waveId)) {
            val request = ArrayList<Any>()
            request.add(waveId)
            request.add(false)
            // The Handler is tied to the looper of the calling thread, so the callback runs on
            // that thread; returning true marks the message as handled.
            WMSHttpUtil.postObject("/app/wms/wave/seedwave.aspx", "LoadFullSeedWave", request, mView.getContext(), Handler(Handler.Callback { message ->
                try {
                    val ajax = message.obj as AjaxInfo
                    if (ajax.IsSuccess) {
                        // A null Obj fails the cast to the non-null JSONObject type and ends up in
                        // the catch block as a failure.
                        val model: SeedWaveModel? = parseSeedWave(ajax.Obj as JSONObject)
                        mView.onWaveIdChecked(true, "", model)
                    } else {
                        mView.onWaveIdChecked(false, ajax.ErrorMsg, null)
                    }
                } catch (ex: Throwable) {
                    mView.onWaveIdChecked(false, ex.message.toString(), null)
                }
                true
            }))
        } else {
            mView.onWaveIdChecked(false, "请输入正确的批次号", null)
        }
    }

    /**
     * The waveId goes into the request only when P2dSeedAutoMatchOrder is on; otherwise the bean
     * keeps its default. The bean is sent as one JSON string argument.
     */
    fun seedSkuItem(waveId: String, skuSn: String, qty: Int) {
        val request = QuickSeedRequestBean()
        if (WmsConfig.getInstance().config.P2dSeedAutoMatchOrder) {
            request.waveId = waveId
        }
        request.skuSn = skuSn
        request.qty = qty
        val list = ArrayList<Any>()
        val str = JSON.toJSONString(request)
        list.add(str)
        // The callback keeps skuSn so the view can tell which scan a reply belongs to.
        JustRequestUtil.post(mView.getContext(), "/app/wms/wave/seedwave.aspx", "P2dSeed", list, SeedCallback(skuSn))

    }

    inner class SeedCallback(sku: String) : RequestCallBack<QuickSeedResult>() {
        var skuSn = sku
        override fun onSuccess(t: QuickSeedResult?, msg: String?) {
            try {
                // A successful call with no body is still reported to the view as a failure, with
                // a fixed message.
                if (t == null) {
                    mView.onSkuSeeded(false, "数据异常，请稍候再试", skuSn,null)
                } else {
                    mView.onSkuSeeded(true, "", skuSn, t)
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
                if (!TextUtils.isEmpty(msg)) {
                    mView.onSkuSeeded(false, msg!!, skuSn,null)
                }
            }
        }

        /**
         * The status code is dropped; only the error text reaches the view.
         */
        override fun onFailure(status: Int, ex: String?) {
            mView.onSkuSeeded(false, ex, skuSn,null)
        }

    }

    /**
     * Missing keys fall back to 0 or an empty string. For example, a reply with only wave_id 5
     * gives wave_id 5, an empty wave_bin, empty SkusnStatus and an empty Inouts list.
     */
    private fun parseSeedWave(ret: JSONObject?): SeedWaveModel? {
        if (ret == null) {
            return null
        }

        val model = SeedWaveModel()
        model.wave_id = StringUtil.getIntValue(ret, "wave_id", 0)
        model.wave_bin = StringUtil.getString(ret, "wave_bin", "")
        if (model.wave_bin.equals("OOS_ORDER", ignoreCase = true)) {
            model.wave_bin = "补货"
        }

        // SkuMaps is copied only when its string form is non-empty, so an absent or empty value
        // leaves the model default.
        if (!StringUtil.isEmpty(StringUtil.getString(ret, "SkuMaps", ""))) {
            model.SkuMaps = ret.getJSONObject("SkuMaps")
        }

        model.seed_begin = StringUtil.getIntValue(ret, "seed_begin", 0)
        // SkusnStatus is always a list, and it stays empty when the key is absent.
        model.SkusnStatus = ArrayList()
        if (ret.containsKey("SkusnStatus")) {
            val skuSnStatus: JSONArray = ret.getJSONArray("SkusnStatus")
            for (i in 0 until skuSnStatus.size) {
                model.SkusnStatus.add(skuSnStatus.getString(i))
            }
        }
        var Inouts: JSONArray? = null
        if (!StringUtil.isEmpty(StringUtil.getString(ret, "Inouts", ""))) {
            Inouts = ret.getJSONArray("Inouts")
        }
        val inouts = ArrayList<InoutModel>()
        if (Inouts != null) {
            for (i in 0 until Inouts.size) {
                val inoutJSON: JSONObject = Inouts.getJSONObject(i)

                var inout = InoutModel()
                inout.bin_id = StringUtil.getIntValue(inoutJSON, "bin_id", 0)
                inout.idx = StringUtil.getIntValue(inoutJSON, "idx", 0)
                inout.status = StringUtil.getString(inoutJSON, "status", "")
                inout.items = ArrayList()
                inout.skusns = ArrayList()
                inout.io_id = StringUtil.getLongValue(inoutJSON, "io_id", 0)
                inout.lc_id = StringUtil.getString(inoutJSON, "lc_id", "")
                // isSeed is true only when _p2d_status exactly equals the fixed literal.
                inout.isSeed = (StringUtil.getString(inoutJSON, "_p2d_status", "") == "货备齐")
                inout.seeded_qty = StringUtil.getBigDecimal(inoutJSON, "seed_qty")
                inout.qty = StringUtil.getBigDecimal(inoutJSON, "qty")
                // Compared with compareTo, so values differing only in scale count as equal.
                inout.finished = inout.seeded_qty.compareTo(inout.qty) == 0
                inout.p2dStatus = StringUtil.getString(inoutJSON, "_p2d_status", "")
                // The inout is added before its items and skusns are read; they are filled in
                // place through the same reference.
                inouts.add(inout)
                if (inoutJSON.containsKey("items")) {
                    val items = inoutJSON.getJSONArray("items")
                    for (k in 0 until items.size) {
                        val itemJSON = items.getJSONObject(k)
                        val item = InoutItemModel()
                        item.ioi_id = StringUtil.getLongValue(itemJSON, "ioi_id", 0)
                        item.properties_value = StringUtil.getString(itemJSON, "properties_value", "")
                        item.sku_id = StringUtil.getString(itemJSON, "sku_id", "")
                        item.seed_qty = StringUtil.getBigDecimal(itemJSON, "seed_qty")
                        item.qty = StringUtil.getBigDecimal(itemJSON, "qty")
                        inout.items!!.add(item)
                    }
                }
                if (inoutJSON.containsKey("skusns")) {
                    val skusBonJSONArray = inoutJSON.getJSONArray("skusns")
                    for (q in 0 until skusBonJSONArray.size) {
                        val skuJSON = skusBonJSONArray.getJSONObject(q)
                        val sku = SkuSnModel()
                        sku.sku_id = StringUtil.getString(skuJSON, "sku_id", "")
                        sku.sku_sn = StringUtil.getString(skuJSON, "sku_sn", "")
                        sku.status = StringUtil.getString(skuJSON, "status", "")
                        sku.wave_id = StringUtil.getIntValue(skuJSON, "wave_id", 0)
                        sku.io_id = StringUtil.getLongValue(skuJSON, "io_id", 0)
                        sku.bin = StringUtil.getString(skuJSON, "bin", "")
                        inout.skusns!!.add(sku)
                    }
                }
            }
            // Seeds is read only when Inouts is present; otherwise model.Seeds keeps its default.
            // Its fields use fastjson getters, which give 0 for missing numbers.
            if (ret.containsKey("Seeds")) {
                model.Seeds = ArrayList()
                val seeds = ret.getJSONArray("Seeds")
                for (n in 0 until seeds.size) {
                    val localSeed: JSONObject = seeds.getJSONObject(n)
                    val sl = SeedModel()
                    sl.io_id = localSeed.getLongValue("io_id")
                    sl.sku_id = localSeed.getString("sku_id")
                    sl.sku_sn = localSeed.getString("sku_sn")
                    sl.qty = localSeed.getIntValue("qty")
                    model.Seeds.add(sl)
                }
            }
        }
        // Inouts is always assigned, as an empty list when the reply has none.
        model.Inouts = inouts
        return model
    }
}
