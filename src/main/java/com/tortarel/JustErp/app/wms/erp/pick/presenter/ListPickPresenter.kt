/*
 * Sends picking requests for one wave to the pickwave.aspx endpoint and passes each result back to
 * the attached view. Each request method puts a single JSON string (a params object or a
 * serialized request bean) into a list and posts it under a server method name through
 * JustRequestUtil, using the view's Context. Success, a null body and failure all end in the same
 * IListPickView callback, with null data in the last two cases. The wave id given to the
 * constructor goes into the load, finish and bin stock requests.
 */
package com.tortarel.JustErp.app.wms.erp.pick.presenter

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.pick.model.request.PickingReqBean
import com.tortarel.JustErp.app.wms.erp.pick.model.request.ReportLackReqBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.BinStockListResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.FinishWaveResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickListResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickingRespBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.ReportLackResp
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import java.util.LinkedList

/**
 * Every request reads mView.getContext() and every callback calls into mView, so mView must stay
 * valid until replies arrive.
 */
class ListPickPresenter(var mWaveId: Long, var mView: IListPickView) {
  companion object {
    val ACT_CLICK = 0x01

    /**Item显示动作*/
    val ACT_SHOW = 0x02
  }

  protected var mIsPickSeed: Boolean = false

  fun getWaveId(): Long {
    return mWaveId
  }

  fun setPickseed(pickseed: Boolean) {
    mIsPickSeed = pickseed
  }

  //请求拣货单详情
  fun loadPickList(isReLoad: Boolean) {
    // The list holds exactly one element, the JSON text of params, which post sends as the
    // argument list for the named server method.
    var list = LinkedList<Any>()
    val params = JSONObject()
    params.put("wave_id", mWaveId)
    params.put("isReLoad", isReLoad)
    list.add(params.toJSONString())
    JustRequestUtil.post(mView.getContext(),
            "/app/wms/wave/pickwave.aspx",
            "LoadPickInfoList",
            list,
            object : RequestCallBack<PickListResp>() {
              override fun onSuccess(data: PickListResp?, message: String) {
                if (data != null) {
                  // A non-empty message in the body wins over the transport message. For example,
                  // data.message "" with message "ok" gives "ok".
                  val msg = if (!StringUtil.isEmpty(data.message)) data.message else message
                  mView.onWaveLoad(data.success, msg, data)
                } else {
                  // A missing body is reported like a failure: success false and null data.
                  mView.onWaveLoad(false, message, null)
                }
              }

              override fun onFailure(code: Int, message: String) {
                mView.onWaveLoad(false, message, null)
              }
            })
  }

  //上报缺货信息，带绑定信息时暂不支持
  fun reportLack(sku: PickListResp.DataBean, lackQty: Int, bindInfo: PickListResp.DataBean.BindInfoBean? = null) {
    var list = LinkedList<Any>()

    // A lack report is only sent when there is no binding info. Otherwise only a toast is shown,
    // and onReportLack is never called.
    if (bindInfo == null) {
      // Arguments are positional, so their order must match the ReportLackReqBean constructor.
      // lackQty goes in after combine_sku_id.
      var reqBean = ReportLackReqBean(
              sku.wpp_id,
              sku.WppIds,
              sku.wave_id,
              sku.bin,
              sku.sku_id,
              sku.combine_sku_id,
              lackQty,
              sku.isChangeBin(),
              sku.expiration_date,
              sku.produced_date,
              sku.batch_id,
              sku.supplier_id
      )
      // The bean is serialized whole by fastjson, so the field names it carries are the ones the
      // server receives.
      list.add(JSON.toJSONString(reqBean))

      JustRequestUtil.post(mView.getContext(),
              "/app/wms/wave/pickwave.aspx",
              "UpdateStockOutQty",
              list,
              object : RequestCallBack<ReportLackResp>() {
                override fun onSuccess(data: ReportLackResp?, message: String) {
                  if (data != null) {
                    val msg = if (!StringUtil.isEmpty(data.message)) data.message else message
                    mView.onReportLack(data.success, msg, data)
                  } else {
                    mView.onReportLack(false, message, null)
                  }
                }

                override fun onFailure(code: Int, message: String) {
                  mView.onReportLack(false, message, null)
                }
              })
    } else {
      ToastUtil.getInstance().showToast("敬请期待~")
    }

  }

  //提交
  fun finishWave(forceFinish: Boolean = false) {
    val list = LinkedList<Any>()
    val params = JSONObject()
    params.put("wave_id", mWaveId)
    // forceFinish defaults to false, so a plain finishWave() call sends isforcefinish false.
    params.put("isforcefinish", forceFinish)
    list.add(params.toJSONString())
    JustRequestUtil.post(mView.getContext(),
            "/app/wms/wave/pickwave.aspx",
            "FinishPickWave",
            list,
            object : RequestCallBack<FinishWaveResp>() {
              override fun onSuccess(data: FinishWaveResp?, message: String) {
                if (data != null) {
                  val msg = if (!StringUtil.isEmpty(data.message)) data.message else message
                  // success is passed as true whenever a body is parsed. Any status inside the
                  // body is left for the view to read from data.
                  mView.onFinishWave(true, msg, data)
                } else {
                  mView.onFinishWave(false, message, null)
                }
              }

              override fun onFailure(code: Int, message: String) {
                mView.onFinishWave(false, message, null)
              }
            })
  }

  //拣货
  fun pick(pickReqBean: PickingReqBean) {
    // remark is captured before posting. Qty, however, is read from pickReqBean only when the
    // reply arrives, so changes made to the bean in between show up in the callback.
    val remark = pickReqBean.getPickRemark()
    val list = LinkedList<Any?>()
    list.add(JSON.toJSONString(pickReqBean))

    JustRequestUtil.post(mView.getContext(),
            "/app/wms/wave/pickwave.aspx",
            "PickGoods",
            list,
            object : RequestCallBack<PickingRespBean>() {
              override fun onSuccess(data: PickingRespBean?, message: String) {
                if (data != null) {
                  // Only the transport message is forwarded here. The body is not checked for a
                  // message of its own.
                  mView.onPicked(true, message, remark, pickReqBean.Qty, data)
                } else {
                  mView.onPicked(false, message, remark, pickReqBean.Qty, null)
                }
              }

              override fun onFailure(code: Int, message: String) {
                mView.onPicked(false, message, remark, pickReqBean.Qty, null)
              }
            })
  }

  //货位库存
  fun loadBinStock(action: Int, bin: String, skuId: String, remark: String) {

    val list = LinkedList<Any>()

    val params = JSONObject()
    // Only wave_id and sku_id are sent. action, bin and remark are not sent and are handed back to
    // the view unchanged, so it can tell which request a reply belongs to.
    params.put("wave_id", mWaveId)
    params.put("sku_id", skuId)

    list.add(params.toJSONString())

    JustRequestUtil.post(mView.getContext(),
            "/app/wms/wave/pickwave.aspx",
            "LoadBinInfoList",
            list,
            object : RequestCallBack<BinStockListResp>() {
              override fun onSuccess(data: BinStockListResp?, message: String) {
                if (data != null) {
                  // success comes from the body's own flag, while message is always the transport
                  // message.
                  mView.onLoadBinStock(data.success, message, action, bin, skuId, remark, data)
                } else {
                  mView.onLoadBinStock(false, message, action, bin, skuId, remark, null)
                }
              }

              override fun onFailure(code: Int, message: String) {
                mView.onLoadBinStock(false, message, action, bin, skuId, remark, null)
              }
            })
  }


  /**
   * Every callback gets a success flag, a message that may be null, and either the parsed body or
   * null. onPicked and onLoadBinStock also echo back the request values.
   */
  interface IListPickView {
    fun getContext(): Context

    fun onWaveLoad(success: Boolean, message: String?, data: PickListResp?)

    fun onReportLack(success: Boolean, message: String?, resp: ReportLackResp?)

    fun onFinishWave(success: Boolean, message: String?, data: FinishWaveResp?)

    fun onPicked(success: Boolean, message: String?, remark: String, pickedQty: Int, resp: PickingRespBean?)

    fun onLoadBinStock(success: Boolean, message: String?, action: Int, bin: String, skuId: String, remark: String, data: BinStockListResp?)
  }
}
