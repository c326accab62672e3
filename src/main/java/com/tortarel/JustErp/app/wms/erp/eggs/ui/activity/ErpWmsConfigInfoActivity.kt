/*
 * Lists the WMS setting entries declared on WMSSettingModel, showing each entry's current value as
 * read from the WmsConfig singleton, filters them by a search box and reloads them on
 * pull-to-refresh. initConfigList fills mBeanList by reflection. initData hands that list to a
 * recycler adapter, and the search watcher passes a filtered copy to the adapter, so mBeanList
 * itself is never narrowed. A refresh first runs the config load, then posts GetAppConfig, saves
 * the returned WMSSetting object, rebuilds mBeanList and re-applies the current query. editField
 * converts a text value to the entry's type and writes it both into the live config object and
 * into the WMS_SETTING_INFO JSON kept in JustSP.
 */
package com.tortarel.JustErp.app.wms.erp.eggs.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.eggs.model.WmsConfigFieldBean
import com.tortarel.JustErp.app.wms.erp.eggs.ui.dialog.WmsConfigInfoEditDialog
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel
import com.tortarel.JustErp.lib.logic.model.base.annotation.WMSSettingAnnotation
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.ResponseHeaderCallback
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil

import java.util.ArrayList

import net.jaltador.small.Small

class ErpWmsConfigInfoActivity : ErpBaseActivity() {

    /**
     * Pull-to-refresh container; its listener starts loadWmsConfig, and both server callbacks end
     * the refresh animation.
     */
    private lateinit var mSrlRefresh: SmartRefreshLayout

    private lateinit var mRvContext: RecyclerView

    private lateinit var mEtSearch: EditText

    private lateinit var mIvClear: ImageView

    /**
     * Read by bindData to set row clickability and to choose between the switch or edit-dialog
     * layout and the read-only layout.
     */
    private var isModify: Boolean = false
    private var mAdapter: BaseRecyclerAdapter<WmsConfigFieldBean>? = null
    /**
     * Full, unfiltered list of setting entries; every search pass filters from it, and only
     * initConfigList rebuilds it.
     */
    private val mBeanList = ArrayList<WmsConfigFieldBean>()

    /**
     * initView must run first because initData and initListener use the lateinit views, and
     * initData must run before initListener because the listeners dereference mAdapter with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_wms_config)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        mRvContext = findViewById(R.id.rv_context)
        mEtSearch = findViewById(R.id.et_search)
        mIvClear = findViewById(R.id.tv_clear)
        mSrlRefresh = findViewById(R.id.srl_refresh)
        mRvContext.layoutManager = LinearLayoutManager(this)
        mRvContext.addItemDecoration(NormalItemDecoration(this.resources.getColor(R.color.gray)))
    }

    /**
     * initConfigList runs before the adapter is created, so the first clearAndAddList call shows
     * every entry.
     */
    private fun initData() {
        title = "WMS开关配置信息"
        initConfigList()
        mAdapter = object : BaseRecyclerAdapter<WmsConfigFieldBean>(
            this, R.layout.item_erp_wms_config
        ) {
            // The description is underlined, enabled and tappable only when the annotation gives a
            // detail text, and tapping it shows that detail in a message dialog.
            override fun bindData(holder: RecyclerViewHolder, position: Int, bean: WmsConfigFieldBean) {
                holder.setText(
                    R.id.tv_description,
                    if (StringUtil.isNotEmpty(bean.detail)) Html.fromHtml("<u>${bean.description}</u>") else bean.description
                )
                holder.setText(R.id.tv_name, bean.key)
                holder.setText(R.id.tv_remote_name, bean.remoteKey)
                holder.setEnable(R.id.tv_description, StringUtil.isNotEmpty(bean.detail))
                holder.setOnClickListener(R.id.tv_description, View.OnClickListener {
                    DialogJst.sendShowMessage(this@ErpWmsConfigInfoActivity, bean.detail) {

                    }
                })
                // Rows are recycled, so the old listeners are removed before the new state is set;
                // otherwise setting isChecked or tapping a reused view could act on the bean that
                // was bound to it before.
                val tvValue = holder.getView(R.id.tv_value) as TextView
                val scSwitch = holder.getView(R.id.sc_switch) as SwitchCompat
                scSwitch.isClickable = isModify
                tvValue.isClickable = isModify
                scSwitch.setOnCheckedChangeListener(null)
                tvValue.setOnClickListener(null)
                isModify = false
                if (isModify) {
                    if (bean.type == Boolean::class.java.kotlin.javaPrimitiveType) {
                        tvValue.visibility = View.GONE
                        scSwitch.visibility = View.VISIBLE
                        scSwitch.isChecked = bean.value.toString().toBoolean()
                        scSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                            if (bean.value.toBoolean() != isChecked) {
                                editField(bean, isChecked.toString())
                            }
                        }
                    } else {
                        tvValue.visibility = View.VISIBLE
                        scSwitch.visibility = View.GONE
                        tvValue.text = bean.value
                        tvValue.setOnClickListener(View.OnClickListener {
                            val wmsConfigInfoEditDialog = WmsConfigInfoEditDialog(this@ErpWmsConfigInfoActivity,
                                bean.value, true, object : WmsConfigInfoEditDialog.EditCallback {
                                    override fun onEdit(data: String) {
                                        editField(bean, data)
                                    }
                                })
                            wmsConfigInfoEditDialog.show()
                        })
                    }

                } else {
                    // In the read-only layout a boolean is shown as text, so a value of "true"
                    // displays 开. Any other type shows its stored string, and tapping it opens the
                    // edit dialog with false and no callback, so no change is written back.
                    tvValue.visibility = View.VISIBLE
                    scSwitch.visibility = View.GONE
                    if (bean.type == Boolean::class.java.kotlin.javaPrimitiveType) {
                        tvValue.text = if (bean.value.toBoolean()) "开" else "关"
                    } else {
                        tvValue.text = bean.value
                        tvValue.setOnClickListener(View.OnClickListener {
                            val wmsConfigInfoEditDialog = WmsConfigInfoEditDialog(this@ErpWmsConfigInfoActivity,
                                bean.value, false, null)
                            wmsConfigInfoEditDialog.show()
                        })
                    }
                }
            }
        }
        mRvContext.adapter = mAdapter
        // The adapter gets mBeanList through clearAndAddList, not by reference, so later filtering
        // does not change mBeanList.
        mAdapter!!.clearAndAddList(mBeanList)
    }

    /**
     * Clears the list first, so repeated calls after a refresh do not add duplicates. The
     * searchKey joins pinyin initials, full pinyin, the description and the member name with ";",
     * so a query can match any of the four; for example, a query equal to part of the field name
     * matches through the last segment.
     */
    private fun initConfigList() {
        mBeanList.clear()
        // Only members that carry WMSSettingAnnotation become entries. getDeclaredFields returns
        // fields in no order that Java guarantees, so row order follows whatever reflection
        // returns.
        WMSSettingModel::class.java.declaredFields.forEach {
            val wmsSettingAnnotation = it.getAnnotation(WMSSettingAnnotation::class.java)
            if (wmsSettingAnnotation != null) {
                val configFieldBean = WmsConfigFieldBean()
                configFieldBean.key = it.name
                configFieldBean.inject = "field"
                configFieldBean.type = it.type
                configFieldBean.description = wmsSettingAnnotation.description
                configFieldBean.detail = wmsSettingAnnotation.detail
                configFieldBean.searchKey = PinYinCodeUtil.getPinYinHeadChar(wmsSettingAnnotation.description) + ";" +
                        PinYinCodeUtil.getPinYin(wmsSettingAnnotation.description) + ";" +
                        configFieldBean.description + ";" +
                        configFieldBean.key
                configFieldBean.remoteKey = wmsSettingAnnotation.remoteKey
                // The value is read from the current config object at the time of the call, so a
                // refresh must save the new config before this runs again.
                val wmsConfigValue = it.get(WmsConfig.getInstance().config)
                // Primitive and String values are stored through toString, so an Int 3 becomes
                // "3". Any other type is serialized to JSON text with fastjson, and a null value
                // becomes "".
                when (configFieldBean.type) {
                    Boolean::class.java.kotlin.javaPrimitiveType,
                    Int::class.java.kotlin.javaPrimitiveType,
                    Float::class.java.kotlin.javaPrimitiveType,
                    String::class.java,
                    Double::class.java.kotlin.javaPrimitiveType,
                    Long::class.java.kotlin.javaPrimitiveType,
                    Short::class.java.kotlin.javaPrimitiveType,
                    Byte::class.java.kotlin.javaPrimitiveType -> {
                        configFieldBean.value = wmsConfigValue?.toString() ?: ""
                    }
                    else -> {
                        configFieldBean.value = if (wmsConfigValue != null) JSON.toJSONString(wmsConfigValue) else ""
                    }
                }
                mBeanList.add(configFieldBean)
            }
        }
        // getMethods covers public methods, including inherited ones. Each annotated method is
        // invoked with no arguments on the config object, and its return type and value go through
        // the same conversion as a field's.
        WMSSettingModel::class.java.methods.forEach {
            val wmsSettingAnnotation = it.getAnnotation(WMSSettingAnnotation::class.java)
            if (wmsSettingAnnotation != null) {
                val configFieldBean = WmsConfigFieldBean()
                configFieldBean.key = it.name
                configFieldBean.inject = "method"
                configFieldBean.type = it.returnType
                configFieldBean.description = wmsSettingAnnotation.description
                configFieldBean.detail = wmsSettingAnnotation.detail
                configFieldBean.searchKey = PinYinCodeUtil.getPinYinHeadChar(wmsSettingAnnotation.description) + ";" +
                        PinYinCodeUtil.getPinYin(wmsSettingAnnotation.description) + ";" +
                        configFieldBean.description + ";" +
                        configFieldBean.key
                configFieldBean.remoteKey = wmsSettingAnnotation.remoteKey
                val wmsConfigValue = it.invoke(WmsConfig.getInstance().config)
                when (configFieldBean.type) {
                    Boolean::class.java.kotlin.javaPrimitiveType,
                    Int::class.java.kotlin.javaPrimitiveType,
                    Float::class.java.kotlin.javaPrimitiveType,
                    String::class.java,
                    Double::class.java.kotlin.javaPrimitiveType,
                    Long::class.java.kotlin.javaPrimitiveType,
                    Short::class.java.kotlin.javaPrimitiveType,
                    Byte::class.java.kotlin.javaPrimitiveType -> {
                        configFieldBean.value = wmsConfigValue?.toString() ?: ""
                    }
                    else -> {
                        configFieldBean.value = if (wmsConfigValue != null) JSON.toJSONString(wmsConfigValue) else ""
                    }
                }
                mBeanList.add(configFieldBean)
            }
        }
    }

    /**
     * The conversion functions such as toInt throw on text that does not parse, for example "abc"
     * for an Int entry. The catch below then shows a toast, and bean.value and the list stay as
     * they were. The in-memory field is set before the stored JSON is rewritten, so a failure in
     * the storage steps happens after the live config has already changed.
     */
    private fun editField(bean: WmsConfigFieldBean, data: String) {
        try {
            val field = WMSSettingModel::class.java.getDeclaredField(bean.key)
            field.isAccessible = true
            val v = when (bean.type) {
                Boolean::class.java.kotlin.javaPrimitiveType -> data.toBoolean()
                Int::class.java.kotlin.javaPrimitiveType -> data.toInt()
                Float::class.java.kotlin.javaPrimitiveType -> data.toFloat()
                String::class.java -> data
                Double::class.java.kotlin.javaPrimitiveType -> data.toDouble()
                Long::class.java.kotlin.javaPrimitiveType -> data.toLong()
                Short::class.java.kotlin.javaPrimitiveType -> data.toShort()
                Byte::class.java.kotlin.javaPrimitiveType -> data.toByte()
                else -> {
                    // Non-primitive entries were shown as JSON text by initConfigList, so the
                    // edited text is parsed back into the member's type.
                    JSON.parseObject(data, bean.type)
                }
            }
            field.set(WmsConfig.getInstance().config, v)
            // This step requires that the stored WMS_SETTING_INFO text contains a WMSSetting
            // object; otherwise the put call fails and the error goes to the catch block.
            val config = JSONObject.parseObject(JustSP.get().getString("WMS_SETTING_INFO"))
            val wmsSetting = config.getJSONObject("WMSSetting")
            wmsSetting.put(bean.key, v)
            JustSP.get().putString("WMS_SETTING_INFO", config.toJSONString())
            // bean.value is updated only after both writes succeed, and notifyDataSetChanged then
            // redraws every row from it.
            bean.value = data
            mAdapter?.notifyDataSetChanged()
        } catch (e: Throwable) {
            e.printStackTrace()
            ToastUtil.getInstance().showToast("数据处理异常")
        }
    }

    private fun initListener() {
        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The query is trimmed and lowercased and then tested against the lowercased
            // searchKey. An empty query matches every entry because every string contains "", and
            // an entry with a null searchKey never matches. The clear icon is checked against the
            // untrimmed text, so it stays visible when only spaces are typed.
            override fun afterTextChanged(s: Editable?) {
                mIvClear.visibility = if (s.toString().isEmpty()) View.GONE else View.VISIBLE
                val list = ArrayList<WmsConfigFieldBean>()
                mBeanList.forEach {
                    if (it.searchKey?.lowercase()?.contains(s.toString().trim().lowercase()) == true) {
                        list.add(it)
                    }
                }
                mAdapter!!.clearAndAddList(list)
            }

        })
        // Setting "" triggers afterTextChanged, which hides the icon and restores the full list.
        mIvClear.setOnClickListener {
            mEtSearch.setText("")
        }

        mSrlRefresh.setOnRefreshListener {
            loadWmsConfig()
        }
    }

    private fun loadWmsConfig() {
        // requestServer is started from the load callback, so the server request is made only
        // after loadWmsSettingConfig calls back.
        WmsConfig.getInstance().loadWmsSettingConfig() {
            requestServer()
        }
    }

    private fun requestServer() {
        JustRequestUtil.post(
            Small.getContext(),
            "/mobile/service/base/config.aspx",
            "GetAppConfig",
            object : ResponseHeaderCallback<JSONObject>() {

                // A response without WMSSetting saves an empty JSON object. The config is saved
                // before initConfigList runs, so the rebuilt entries read the new values.
                override fun onSuccess(t: JSONObject, msg: String?) {
                    mSrlRefresh.finishRefresh()
                    WmsConfig.getInstance()
                        .save(StringUtil.getJSONObject(t, "WMSSetting", JSONObject()).toJSONString())
                    initConfigList()
                    // The full list is shown first, and the query is re-applied on the next step.
                    mAdapter!!.clearAndAddList(mBeanList)
                    // Re-applies the current query so the refreshed list is filtered again
                    mEtSearch.setText(mEtSearch.text)
                    // setText moves the cursor to the start, so it is put back at the end of the
                    // query.
                    mEtSearch.setSelection(mEtSearch.text.length)
                }

                override fun onFailure(code: Int, msg: String) {
                    // On failure only an error dialog is shown and the refresh is ended; the
                    // current list and stored config are kept as they were.
                    DialogJst.showError(this@ErpWmsConfigInfoActivity, msg, 3)
                    mSrlRefresh.finishRefresh()
                }

            })
    }

}
