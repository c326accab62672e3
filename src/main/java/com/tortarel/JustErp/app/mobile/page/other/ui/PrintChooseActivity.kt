/*
 * onCreate reads the two extras, works out the stored keys and builds a single-choice adapter. It
 * then fills the adapter from one of three server calls: brands, the models of the stored brand,
 * or the type's template list, which loadTemplates turns into distinct page sizes or matching
 * templates. Every list becomes Pair(id, shown name). The adapter compares first with the stored
 * id to draw the mark, and a tap writes the pair back to JustSP. The page finishes without an
 * activity result, so the choice lives only in those keys.
 */
package com.tortarel.JustErp.app.mobile.page.other.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.other.model.PrintDeviceBrand
import com.tortarel.JustErp.app.mobile.page.other.model.PrintDeviceModel
import com.tortarel.JustErp.lib.logic.model.print.PrintTemplate
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

/**
 * One chooser for the four cells of a label type's row in PrintTemplateSetActivity: "choose" names the list (pageSize,
 * template, brand or model) and "stype" the label type. Page sizes are those of the type's templates (PageWidth x
 * PageHeight), templates those of the stored page size, models those of the stored brand. The stored choice is marked; a
 * tap stores the chosen id (and name) under the type's keys and goes back.
 */
class PrintChooseActivity : MobileBaseActivity() {
    /**
     * Items are Pair(id, name): first is what gets stored and compared, second is the text shown.
     */
    private lateinit var mAdapter: BaseRecyclerAdapter<Pair<String, String>>
    private var mStype = ""
    private var mChoose = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printtemplate_set_layout)
        mStype = intent.getStringExtra("stype") ?: ""
        mChoose = intent.getStringExtra("choose") ?: ""
        // Any other value of choose, a missing one included, is treated as model here and in the
        // two key choices below.
        initTitleLayout(when (mChoose) { "pageSize" -> "选择纸张"; "template" -> "选择模板"; "brand" -> "选择打印机品牌"; else -> "选择打印机型号" })
        // The stored keys of the list: the id key and, but for page sizes, the name key
        val idKey = when (mChoose) { "pageSize" -> QrSettingBean.getKeyPageSize(mStype); "template" -> QrSettingBean.getKeyTemplateId(mStype)
            "brand" -> QrSettingBean.getKeyBrandId(mStype); else -> QrSettingBean.getKeyModelId(mStype) }
        // Null for page sizes because their pair holds the same string twice (see loadTemplates),
        // so storing the id is enough.
        val nameKey = when (mChoose) { "pageSize" -> null; "template" -> QrSettingBean.getKeyTemplateName(mStype)
            "brand" -> QrSettingBean.getKeyBrandName(mStype); else -> QrSettingBean.getKeyModelName(mStype) }

        val recyclerView = findViewById<RecyclerView>(R.id.mRecycleView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray_edge), 15))
        mAdapter = object : BaseRecyclerAdapter<Pair<String, String>>(this, R.layout.item_print_template) {
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: Pair<String, String>) {
                holder.setText(R.id.tv_name, item.second)
                // The stored id is read on every bind, so the mark shows JustSP as it was when the
                // row was drawn.
                holder.setVisibility(R.id.iv_select, if (TextUtils.equals(item.first, JustSP.get().getString(idKey))) View.VISIBLE else View.GONE)
                holder.itemView.setOnClickListener {
                    // Id first, then the name when there is a name key; finish follows at once
                    // with no setResult.
                    JustSP.get().putString(idKey, item.first)
                    nameKey?.let { JustSP.get().putString(it, item.second) }
                    finish()
                }
            }
        }
        recyclerView.adapter = mAdapter
        when (mChoose) {
            "brand" -> JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx", "GetPrintDeviceBrands", object : RequestCallBack<MutableList<PrintDeviceBrand>>() {
                override fun onSuccess(list: MutableList<PrintDeviceBrand>?, msg: String?) {
                    mAdapter.clearAndAddList(list?.map { Pair(it.AutoId, it.Factory) })
                }

                override fun onFailure(code: Int, msg: String) {
                    DialogJst.showError(this@PrintChooseActivity, msg, 3)
                }
            })
            "model" -> {
                val params = JSONObject()
                // Models are asked for using the brand stored for this same label type, so they
                // follow whatever brand was chosen last.
                params["factoryId"] = JustSP.get().getString(QrSettingBean.getKeyBrandId(mStype))
                JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx", "GetPrintDeviceModels", params, null, object : RequestCallBack<MutableList<PrintDeviceModel>>() {
                    override fun onSuccess(list: MutableList<PrintDeviceModel>?, msg: String?) {
                        mAdapter.clearAndAddList(list?.map { Pair(it.DeviceId, it.DeviceName) })
                    }

                    override fun onFailure(code: Int, msg: String) {
                        DialogJst.showError(this@PrintChooseActivity, msg, 3)
                    }
                })
            }
            else -> loadTemplates()
        }
    }

    /** The type's templates (templates of 拿货标签 are kept under its getSType), as page sizes or as the templates of the stored page size. */
    private fun loadTemplates() {
        val params = JSONObject()
        params["Correlation"] = JustSP.get().ucoid
        params["PtId"] = -1
        params["Stype"] = QrSettingBean.getSType(mStype)
        JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx", "GetTemplateList", params, null, object : RequestCallBack<MutableList<PrintTemplate>>() {
            override fun onSuccess(list: MutableList<PrintTemplate>?, msg: String?) {
                // A null list is handled as an empty one.
                val templates = list ?: mutableListOf()
                if (mChoose == "pageSize") {
                    // The page size string is PageWidth + "x" + PageHeight, and distinct keeps one
                    // row per size. For example, templates sized 100x150, 100x150 and 76x130 give
                    // two rows. Each row uses the same string as id and name.
                    mAdapter.clearAndAddList(templates.map { it.PageWidth + "x" + it.PageHeight }.distinct().map { Pair(it, it) })
                } else {
                    val pageSize = JustSP.get().getString(QrSettingBean.getKeyPageSize(mStype))
                    // With no page size stored every template is listed. Otherwise only templates
                    // whose size string equals it exactly are kept, e.g. stored "100x150" keeps
                    // only 100 by 150 templates.
                    mAdapter.clearAndAddList(templates.filter { TextUtils.isEmpty(pageSize) || pageSize == it.PageWidth + "x" + it.PageHeight }.map { Pair(it.PtId, it.Name) })
                }
            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(this@PrintChooseActivity, msg, 3)
            }
        })
    }
}
