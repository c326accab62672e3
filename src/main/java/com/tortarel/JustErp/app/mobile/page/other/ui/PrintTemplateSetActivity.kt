/*
 * Lets the user review and change, for each barcode kind, the stored print settings (page size,
 * template, printer brand and printer model), shown as rows of a list. init builds the rows and
 * snapshots the stored page sizes and brand ids of four kinds. It also wires row taps to chooser
 * screens opened through RouterUtil, or to a clear action. On every onResume, handleData compares
 * the store with those snapshots, blanks the template after a page-size change and the model after
 * a brand change, refreshes the snapshots and rebinds the list. All settings live in JustSP, under
 * keys that QrSettingBean builds from each row's stype.
 */
package com.tortarel.JustErp.app.mobile.page.other.ui

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class PrintTemplateSetActivity : MobileBaseActivity() {
    /**
     * Assigned in init, which onCreate runs before any onResume, so handleData can rely on it
     * being set.
     */
    lateinit var mAdapter: BaseRecyclerAdapter<QrSettingBean>
    /**
     * Row list; each entry is built only from its stype label, which also forms every JustSP key
     * the row reads or clears.
     */
    private val mData  = ArrayList<QrSettingBean>()
    /**
     * Snapshots of the last seen stored values, taken in init and refreshed at the end of
     * handleData; only the 商品条码, 采购单条码, 箱唛 and 装箱清单 kinds are tracked, so only their templates and
     * models are blanked on a change.
     */
    private var lastSkuPageSize = ""
    private var lastPurchaseSkuPageSize = ""
    private var lastPackPageSize = ""
    private var lastPackListPageSize = ""
    private var lastSkuBrandId = ""
    private var lastPurchaseSkuBrandId = ""
    private var lastPackBrandId = ""
    private var lastPackListBrandId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printtemplate_set_layout)
        init()
    }

    private fun init() {
        initTitleLayout("打印条码模版设置")

        mData.add(QrSettingBean("商品条码"))
        mData.add(QrSettingBean("售后-吊牌条码"))
        mData.add(QrSettingBean("采购单条码"))
        // This row exists only when the config flag is on, which shifts the position of every
        // later row by one; the click handlers use item.stype, not the position, so they are
        // unaffected.
        if (WmsConfig.getInstance().config.P2DSpeedFunction){
            mData.add(QrSettingBean("快销采购"))
        }
        mData.add(QrSettingBean("拿货标签"))
        mData.add(QrSettingBean("拿货JIT标签"))
        mData.add(QrSettingBean("箱唛"))

        // Taken before any chooser can open, so the first onResume after creation finds no
        // difference and clears nothing.
        lastSkuPageSize = JustSP.get().getString(QrSettingBean.getKeyPageSize("商品条码"))
        lastPurchaseSkuPageSize = JustSP.get().getString(QrSettingBean.getKeyPageSize("采购单条码"))
        lastPackPageSize = JustSP.get().getString(QrSettingBean.getKeyPageSize("箱唛"))
        lastPackListPageSize = JustSP.get().getString(QrSettingBean.getKeyPageSize("装箱清单"))
        lastSkuBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("商品条码"))
        lastPurchaseSkuBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("采购单条码"))
        lastPackBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("箱唛"))
        lastPackListBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("装箱清单"))

        findViewById<RecyclerView>(R.id.mRecycleView).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.mRecycleView).addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray_edge), 15))
        // Each row's tappable areas pass item.stype to a chooser, which is expected to write its
        // choice into JustSP; this screen picks up the change when it resumes.
        mAdapter = object : BaseRecyclerAdapter<QrSettingBean>(applicationContext,R.layout.adapter_printtemplate_item_layout){
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: QrSettingBean) {
                holder.setText(R.id.qr_name_tv, item.stype)
                holder.setText(R.id.page_size_tv, item.pageSize)
                holder.setText(R.id.template_tv, item.templateName)
                holder.setText(R.id.tv_brand_desc, item.brandName)
                holder.setText(R.id.tv_model_desc, item.modelName)
                holder.setOnClickListener(R.id.layout_page_size) {
                    RouterUtil.printChoosePageSize(this@PrintTemplateSetActivity,item.stype)
                }
                holder.setOnClickListener(R.id.layout_template) {
                    RouterUtil.printChooseTemplate(this@PrintTemplateSetActivity,item.stype)
                }
                holder.setOnClickListener(R.id.layout_brand) {
                    RouterUtil.printChooseBrand(this@PrintTemplateSetActivity,item.stype)
                }
                holder.setOnClickListener(R.id.layout_model) {
                    // A model can only be chosen once a brand is set
                    if (StringUtil.isEmpty(JustSP.get().getString(QrSettingBean.getKeyBrandId(item.stype)))){
                        showToast("请先选择打印机品牌")
                        return@setOnClickListener
                    }
                    RouterUtil.printChooseModel(this@PrintTemplateSetActivity,item.stype)
                }
                // Removes all seven keys of this kind. The snapshots are left as they were, so if
                // a page size or brand had been set, the next handleData sees the removed value
                // differ from its snapshot and writes empty template and model entries again.
                holder.setOnClickListener(R.id.clear_btn) {
                    DialogJst.sendConfrimMessage(this@PrintTemplateSetActivity, "是否清除" + item.stype + "打印设置？"){
                        JustSP.get().removeJustSetting(QrSettingBean.getKeyPageSize(item.stype))
                        JustSP.get().removeJustSetting(QrSettingBean.getKeyTemplateId(item.stype))
                        JustSP.get().removeJustSetting(QrSettingBean.getKeyTemplateName(item.stype))
                        JustSP.get().removeJustSetting(QrSettingBean.getKeyBrandId(item.stype))
                        JustSP.get().removeJustSetting(QrSettingBean.getKeyBrandName(item.stype))
                        JustSP.get().removeJustSetting(QrSettingBean.getKeyModelId(item.stype))
                        JustSP.get().removeJustSetting(QrSettingBean.getKeyModelName(item.stype))
                        // Rebinds the rows so the cleared values show without leaving the screen.
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }

        }
        findViewById<RecyclerView>(R.id.mRecycleView).adapter = mAdapter
        mAdapter.clearAndAddList(mData)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from each chooser, which is how a newly
        // stored choice is detected.
        handleData()
    }

    // A changed page size resets the chosen template; a changed brand resets the chosen model
    fun handleData(){
        // Current stored values; TextUtils.equals below treats two nulls as equal, but null and ""
        // as different.
        val newSkuPageSize =  JustSP.get().getString(QrSettingBean.getKeyPageSize("商品条码"))
        val newPurchaseSkuPageSize =  JustSP.get().getString(QrSettingBean.getKeyPageSize("采购单条码"))
        val newPackPageSize =  JustSP.get().getString(QrSettingBean.getKeyPageSize("箱唛"))
        val newPackListPageSize =  JustSP.get().getString(QrSettingBean.getKeyPageSize("装箱清单"))

        val newSkuBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("商品条码"))
        val newPurchaseSkuBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("采购单条码"))
        val newPackBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("箱唛"))
        val newPackListBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("装箱清单"))

        // Example: if the snapshot held size A and the chooser stored size B, the two differ and
        // the template id and name become empty, so a template picked for the old size is not
        // kept; choosing A again leaves the template alone.
        if (!TextUtils.equals(newSkuPageSize,lastSkuPageSize)){
            JustSP.get().putString(QrSettingBean.getKeyTemplateId("商品条码"), "")
            JustSP.get().putString(QrSettingBean.getKeyTemplateName("商品条码"), "")
        }
        if (!TextUtils.equals(newPurchaseSkuPageSize,lastPurchaseSkuPageSize)){
            JustSP.get().putString(QrSettingBean.getKeyTemplateId("采购单条码"), "")
            JustSP.get().putString(QrSettingBean.getKeyTemplateName("采购单条码"), "")
        }

        if (!TextUtils.equals(newPackPageSize,lastPackPageSize)){
            JustSP.get().putString(QrSettingBean.getKeyTemplateId("箱唛"), "")
            JustSP.get().putString(QrSettingBean.getKeyTemplateName("箱唛"), "")
        }
        if (!TextUtils.equals(newPackListPageSize,lastPackListPageSize)){
            JustSP.get().putString(QrSettingBean.getKeyTemplateId("装箱清单"), "")
            JustSP.get().putString(QrSettingBean.getKeyTemplateName("装箱清单"), "")
        }

        // Same rule for brands: a new brand id blanks the stored model id and name, and the model
        // row will not open its chooser until a brand is set.
        if (!TextUtils.equals(newSkuBrandId,lastSkuBrandId)){
            JustSP.get().putString(QrSettingBean.getKeyModelId("商品条码"), "")
            JustSP.get().putString(QrSettingBean.getKeyModelName("商品条码"), "")
        }

        if (!TextUtils.equals(newPurchaseSkuBrandId,lastPurchaseSkuBrandId)){
            JustSP.get().putString(QrSettingBean.getKeyModelId("采购单条码"), "")
            JustSP.get().putString(QrSettingBean.getKeyModelName("采购单条码"), "")
        }
        if (!TextUtils.equals(newPackBrandId,lastPackBrandId)){
            JustSP.get().putString(QrSettingBean.getKeyModelId("箱唛"), "")
            JustSP.get().putString(QrSettingBean.getKeyModelName("箱唛"), "")
        }
        if (!TextUtils.equals(newPackListBrandId,lastPackListBrandId)){
            JustSP.get().putString(QrSettingBean.getKeyModelId("装箱清单"), "")
            JustSP.get().putString(QrSettingBean.getKeyModelName("装箱清单"), "")
        }


        // Re-read after the writes above, which touch only template and model keys, so these equal
        // the new values read at the top; the next resume compares against them.
        lastSkuPageSize =  JustSP.get().getString(QrSettingBean.getKeyPageSize("商品条码"))
        lastPurchaseSkuPageSize =  JustSP.get().getString(QrSettingBean.getKeyPageSize("采购单条码"))
        lastPackPageSize =  JustSP.get().getString(QrSettingBean.getKeyPageSize("箱唛"))
        lastPackListPageSize =  JustSP.get().getString(QrSettingBean.getKeyPageSize("装箱清单"))
        lastSkuBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("商品条码"))
        lastPurchaseSkuBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("采购单条码"))
        lastPackBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("箱唛"))
        lastPackListBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("装箱清单"))
        // Rebinds every row so that blanked templates and models show at once.
        mAdapter.notifyDataSetChanged()
    }
}
