/*
 * Runs the bagging screen, where scanned orders are grouped into numbered bags and then submitted
 * or dropped. A typed or scanned code is cleaned and sent as a GetOrderSortingInfo request with
 * the chosen platform filter. The resulting ExpPackBean is checked against mLimitPlatform and
 * handed to AssemblePackPresenter.fillToBigPack together with the shared lists mData, mOrderIds
 * and mRemovePackIds. When the weighing switch is on, a weight request follows. Selected bags are
 * either sent with SavePackList or deleted locally; both paths take them out of mData and record
 * their did in mRemovePackIds. These lists are saved to shared preferences after each assembly and
 * on finish, and the next launch offers to reload them.
 */
package com.tortarel.JustErp.app.wms.erp.zubao.ui

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel
import com.tortarel.JustErp.app.wms.erp.zubao.AssemblePackAdapter
import com.tortarel.JustErp.app.wms.erp.zubao.AssemblePackPresenter
import com.tortarel.JustErp.app.wms.erp.zubao.WeightHelper
import com.tortarel.JustErp.app.wms.erp.zubao.model.ExpPackBean
import com.tortarel.JustErp.app.wms.erp.zubao.model.GroupPackageAndWeight
import com.tortarel.JustErp.app.wms.erp.zubao.model.PackStaticsInfoBean
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import java.util.Collections
import java.util.LinkedList

/**
 * Acts as its own click listener, as the weight listener for the Bluetooth dialog and
 * WeightHelper, and as the presenter's view, so results and scale readings come back through the
 * overrides below.
 */
class ErpAssemblePackActivity : ErpBaseActivity(), View.OnClickListener,
    BluetoothWeightConnDialog.OnWeightChangedListener, AssemblePackPresenter.IAssemblePackView {
    private lateinit var mTypeTV: TextView
    private lateinit var mTypeTrigger: View
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mInputEt: EditText
    private lateinit var mPickupCodeTV: TextView
    private var mSearchType: Int = TYPE_EXP
    private lateinit var mScanBtn: ImageView
    private lateinit var mTitleTV: TextView
    private lateinit var mSettingBtn: View
    private lateinit var mWeightEdit: EditText
    private lateinit var mDelBtn: TextView
    private lateinit var mMoveToPackBtn: TextView
    private lateinit var mCheckAllBtn: CheckedTextView
    private var mAdapter: AssemblePackAdapter? = null
    private var mMenuPop: CommonMenuPop? = null
    private lateinit var mArrowIV: ImageView
    private lateinit var mPresenter: AssemblePackPresenter
    private var mSettingDialog: BluetoothWeightConnDialog? = null
    private lateinit var mWeightSettingBtn: TextView
    private lateinit var mWeightCheckBox: ImageView
    private lateinit var mWeightLayout: View
    private var userModel: WarehouseUserModel? = null
    private lateinit var mWeightKgTV: TextView
    /**
     * Bags shown in the list. The same instance is passed to the presenter, sorted by did in
     * refreshUI and serialized by saveCache.
     */
    private val mData = ArrayList<PackStaticsInfoBean>()
    /**
     * o_id of every order held in mData. It is rebuilt from the cache, passed to the presenter and
     * pruned when a bag is removed.
     */
    private val mOrderIds = ArrayList<Int>()
    /**
     * did of each bag that was submitted or deleted. Every add is preceded by a contains check, so
     * it holds no duplicates; it is persisted alongside mData.
     */
    private val mRemovePackIds = ArrayList<Int>()
    /**
     * True while a SavePackList request is outstanding, which blocks a second submit. Both
     * callbacks reset it.
     */
    private var mIsCommiting = false
    /**
     * Platform restriction returned by the settings screen. The value 不限 means no restriction and
     * is sent as an empty ShopSite.
     */
    private var mLimitPlatform = "不限"
    private lateinit var layoutExpressBottom: View

    /**
     * Ids for the three search-type menu entries in showMenuPop.
     */
    companion object {
        private const val TYPE_EXP = 1
        private const val TYPE_INNER_ORDER = 2
        private const val TYPE_ONLINE_ORDER = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assemble_pack_layout)
        // initView must run before initData, because initData binds the adapter to mRecyclerView,
        // which is found here.
        initView()
        initData()
    }

    private fun initView() {
        title = "组包"
        mSettingBtn = findViewById(R.id.top_right_setting)
        mTypeTrigger = findViewById(R.id.layout_keytype_select)
        mRecyclerView = findViewById(R.id.recycler_view)
        mInputEt = findViewById(R.id.search_keywords_text)
        mPickupCodeTV = findViewById(R.id.input_res_tv)
        mTitleTV = findViewById(R.id.tag_title_tv)
        mTypeTV = findViewById(R.id.tv_keytype)
        mArrowIV = findViewById(R.id.iv_arrow)
        mScanBtn = findViewById(R.id.skulist_scan)
        mCheckAllBtn = findViewById(R.id.checked_all_tv)
        mWeightEdit = findViewById(R.id.weight_et)
        mMoveToPackBtn = findViewById(R.id.move_to_pack_btn)
        mDelBtn = findViewById(R.id.del_btn)
        layoutExpressBottom = findViewById(R.id.layout_expressBottom)
        mWeightSettingBtn = findViewById(R.id.weight_setting)
        mWeightSettingBtn.paint.isAntiAlias = true
        // ORs in the underline flag so the paint's existing flags are kept.
        mWeightSettingBtn.paint.flags = mWeightSettingBtn.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        mWeightCheckBox = findViewById(R.id.check_weight_btn)
        mWeightLayout = findViewById(R.id.weight_et_layout)
        mWeightKgTV = findViewById(R.id.weight_kg)
        mWeightKgTV.text = WmsConfig.getInstance().config.weightName
        // Sets the first visibility from the stored weighing user. onResume repeats this after
        // returning from other screens.
        updateWeightLayout()
        mSettingBtn.setOnClickListener(this)
        mSettingBtn.visibility = View.VISIBLE
        mWeightCheckBox.setOnClickListener(this)
        mWeightSettingBtn.setOnClickListener(this)
        mCheckAllBtn.setOnClickListener(this)
        mTypeTrigger.setOnClickListener(this)
        mScanBtn.setOnClickListener(this)
        mMoveToPackBtn.setOnClickListener(this)
        mDelBtn.setOnClickListener(this)
        // Every action returns true, so the event is always consumed. Only an Enter action
        // triggers a lookup.
        mInputEt.setOnEditorActionListener { v, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                hideInputSoft(mInputEt)
                // The trimmed text is passed through StringUtil.replaceAllExceptMathLetter before
                // it becomes the Oid of the request.
                var searchText = StringUtil.replaceAllExceptMathLetter(mInputEt.text.toString().trim())
                handleScanEditorAction(searchText)
            }
            true
        }
        setFocus(mInputEt)
    }

    /**
     * Weighing is switched on per user: it is on only when the stored key_assemblepack_weight
     * equals the current user id. For example, a stored empty string deselects the checkbox and
     * hides the weight field.
     */
    private fun updateWeightLayout() {
        val recordUser = JustSP.get().getString("key_assemblepack_weight", "")
        mWeightCheckBox.isSelected = TextUtils.equals(JustSP.get().userID, recordUser)
        if (mWeightCheckBox.isSelected) {
            mWeightLayout.visibility = View.VISIBLE
        } else {
            mWeightLayout.visibility = View.GONE
        }
    }

    private fun initData() {
        // Releases any earlier scale session before registering this activity as the weight
        // listener.
        WeightHelper.getInstance().release()
        WeightHelper.getInstance().setOnWeightChangedListener(this)
        mPresenter = AssemblePackPresenter(this)
        mAdapter = AssemblePackAdapter(this)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        // Clears the per-session platform, operator and weighing settings, then offers the cached
        // bags and resolves the operator.
        JustSP.get().removeJustSetting("assemble_platform_code")
        JustSP.get().removeJustSetting("assemble_operator_model")
        JustSP.get().removeJustSetting("key_assemblepack_weight")
        loadCacheData()
        initOperator()
    }

    /**
     * Uses the stored operator JSON when it parses. If the JSON is absent or fails to parse, it
     * falls back to the logged-in user's name and id.
     */
    private fun initOperator() {
        var operatorJson = JustSP.get().getString("assemble_operator_model")
        if (!StringUtil.isEmpty(operatorJson)) {
            try {
                userModel =
                    JSONObject.parseObject(operatorJson, WarehouseUserModel::class.java)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        if (userModel == null) {
            userModel = WarehouseUserModel()
            userModel!!.name = mSp.userName
            userModel!!.uid = mSp.userID
        }
    }

    override fun onResume() {
        super.onResume()
        updateWeightLayout()
    }

    /**
     * Does nothing without a cache. Otherwise it asks whether to load the cache: confirming
     * restores the bags, and cancelling deletes both cache keys.
     */
    private fun loadCacheData() {
        var cacheData = JustSP.get().getString("key_local_assemble_pack", "")
        if (cacheData.isNullOrEmpty()) {
            return
        }
        DialogJst.sendConfrimMessage(this, "是否载入本地已有记录",
            object : DialogJst.OnActionListener {
                override fun onConfirm() {
                    parseLocalCache(cacheData)
                }

                override fun onCancel() {
                    clearLocalCache()

                }
            })
    }

    /**
     * Appends the cached bags to mData and rebuilds mOrderIds from their orders, skipping null
     * bags and bags with null or empty order lists.
     */
    private fun parseLocalCache(cacheData: String?) {
        DialogJst.startLoading(this)
        mData.addAll(JSON.parseArray(cacheData, PackStaticsInfoBean::class.java))
        for (packStaticsInfo in mData) {
            if (packStaticsInfo == null) {
                continue
            }
            if (packStaticsInfo.orders == null || packStaticsInfo.orders
                    .isEmpty()
            ) {
                continue
            }
            for (expPackBean in packStaticsInfo.orders) {
                mOrderIds.add(expPackBean.o_id)
            }
        }
        mAdapter?.refreshData(mData)
        DialogJst.stopLoading()
        // The removed-bag ids live under their own key and are restored after the list is shown.
        val cacheToRemove = JustSP.get().getString("key_local_assemble_pack_remove_packid")
        mRemovePackIds.addAll(JSON.parseArray(cacheToRemove, Int::class.java))
    }

    private fun clearLocalCache() {
        JustSP.get().removeJustSetting("key_local_assemble_pack")
        JustSP.get().removeJustSetting("key_local_assemble_pack_remove_packid")
    }

    /**
     * Sends one JSON string parameter holding Oid, ShopSite and IsUnUpload. For example, with
     * mLimitPlatform at 不限 the ShopSite sent is "".
     */
    private fun handleScanEditorAction(text: String) {
        var params = LinkedList<Any>()
        val comJson = JSONObject()
        comJson["Oid"] = text
        if (TextUtils.equals("不限", mLimitPlatform)) {
            comJson["ShopSite"] = ""
        } else {
            comJson["ShopSite"] = mLimitPlatform
        }
        comJson["IsUnUpload"] = JustSP.get().getBoolean("assemble_platform_switch")
        params.add(comJson.toJSONString())
        JustRequestUtil.post(
            this,
            "/app/crossborder/GroupPackage/pda.aspx",
            "GetOrderSortingInfo",
            params,
            object : RequestCallBack<Any?>() {
                override fun onSuccess(data: Any?, msg: String?) {
                    // The input is cleared before any checks, so null or empty data ends silently
                    // with an empty field.
                    mInputEt.text.clear()
                    if (data == null) {
                        return
                    }
                    val dataStr = data.toString()
                    if (dataStr.isEmpty()) {
                        return
                    }
                    try {
                        val expPackBean = JSONObject.parseObject(
                            dataStr,
                            ExpPackBean::class.java
                        )
                        // A second, local platform check. When a restriction is set and the
                        // order's shop_site differs, it shows a toast and plays a sound and
                        // returns before any list is changed.
                        if (!TextUtils.isEmpty(mLimitPlatform) && !TextUtils.equals(
                                "不限",
                                mLimitPlatform
                            )
                            &&
                            !TextUtils.equals(mLimitPlatform, expPackBean!!.shop_site)
                        ) {
                            ToastUtil.getInstance().showToast("该订单不在指定的组包条件内！")
                            playAir()
                            return
                        }
                        mPickupCodeTV.text = expPackBean!!.sorting_code
                        // The presenter receives the shared lists and the weighing flag. Its
                        // outcome is expected through the assembleDone and showError overrides.
                        mPresenter.fillToBigPack(
                            expPackBean, mOrderIds, mData,
                            mRemovePackIds, mWeightCheckBox.isSelected
                        )
                        // Runs after the bag is filled. It returns at once when weighing is off.
                        submitWeight(expPackBean)
                        setFocusAndSetTextNoDelay(mInputEt, "")
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                        showErrorDialog(
                            if (msg != null) msg else throwable.toString()
                        )
                    }
                }

                override fun onFailure(errCode: Int, msg: String?) {
                    showErrorDialog(if (msg != null) msg else "请求异常，请稍候再试")
                    setFocusAndSetTextNoDelay(mInputEt, "")
                }
            })
    }

    /**
     * The operator comes from userModel only when both uid and name are non-empty; otherwise the
     * logged-in user is used. The weight is the raw text of the weight field, which the scale
     * callback may have filled.
     */
    private fun submitWeight(packItem: ExpPackBean?) {
        if (!mWeightCheckBox.isSelected) {
            return
        }
        val params = LinkedList<Any>()
        val packAndWeight = GroupPackageAndWeight()
        packAndWeight.IsUnUpload = JustSP.get().getBoolean("assemble_platform_switch")
        if (userModel == null || StringUtil.isEmpty(userModel!!.uid)
            || StringUtil.isEmpty(userModel!!.name)
        ) {
            packAndWeight.operator = JustSP.get().userID
            packAndWeight.operatorName = JustSP.get().userName
        } else {
            packAndWeight.operator = userModel!!.uid
            packAndWeight.operatorName = userModel!!.name
        }
        packAndWeight.o_id = packItem!!.o_id.toString() + ""
        packAndWeight.weight = mWeightEdit.text.toString()
        params.add(JSON.toJSONString(packAndWeight))
        JustRequestUtil.post(
            this,
            "/app/crossborder/GroupPackage/pda.aspx",
            "GetOrderInfoAndWeight",
            params,
            object : RequestCallBack<Any?>() {
                // The success payload is not used further, so only a failure reaches the user.
                override fun onSuccess(data: Any?, msg: String?) {
                    if (data == null) {
                        return
                    }
                    val dataStr = data.toString()
                    if (dataStr.isEmpty()) {

                    }
                }

                override fun onFailure(errCode: Int, msg: String?) {
                    showErrorDialog(if (msg != null) msg else "提交重量异常，请重试")
                }
            })
    }

    /**
     * Every error path in this screen ends here.
     */
    private fun showErrorDialog(msg: String) {
        DialogJst.showError(this, msg, 3)
    }

    /**
     * Saves before finishing, so closing the screen keeps the bags for the next launch.
     */
    override fun finish() {
        saveCache()
        super.finish()
    }

    /**
     * Writes mData and mRemovePackIds as JSON. An empty list deletes both keys instead, so the
     * next launch does not prompt.
     */
    private fun saveCache() {
        if (!mData.isEmpty()) {
            val dataCache = JSON.toJSONString(mData)
            JustSP.get().putString("key_local_assemble_pack", dataCache)
            val cacheToRemove = JSON.toJSONString(mRemovePackIds)
            JustSP.get().putString("key_local_assemble_pack_remove_packid", cacheToRemove)
        } else {
            JustSP.get().removeJustSetting("key_local_assemble_pack")
            JustSP.get().removeJustSetting("key_local_assemble_pack_remove_packid")
        }
    }

    override fun showError(msg: String) {
        showErrorDialog(msg)
    }

    /**
     * Shows the bag number. The country is spoken only when the speech switch is on and the
     * country is non-empty; otherwise the bag number is spoken. For example, index 3 with an empty
     * country speaks 3号袋. It then saves, so the cache follows each assembled order.
     */
    override fun assembleDone(index: Int, country: String) {
        mTitleTV.text = "请将该包裹放入" + index + "号袋"
        if (JustSP.get().getBoolean("assemble_speech_switch")) {
            if (StringUtil.isEmpty(country)) {
                speak(index.toString() + "号袋")
            } else {
                speak(country)
            }
        } else {
            speak(index.toString() + "号袋")
        }
        refreshUI()
        saveCache()
    }

    /**
     * Check-all is enabled only when there are bags. The list is re-sorted by did before the
     * adapter is refreshed.
     */
    private fun refreshUI() {
        mCheckAllBtn.isEnabled = !mData.isEmpty()
        Collections.sort(mData, MyComparator())
        mAdapter?.refreshData(mData)
    }

    /**
     * Sorts bags by did in ascending order, and equal dids compare as 0. For example, did 5
     * against did 2 gives 3, so bag 5 sorts after bag 2.
     */
    class MyComparator : Comparator<PackStaticsInfoBean> {
        override fun compare(o1: PackStaticsInfoBean, o2: PackStaticsInfoBean): Int {
            if (o1.did == o2.did) {
                return o1.did.compareTo(o2.did)
            }
            return o1.did - o2.did
        }

    }

    override fun onWeightSourceDataUpdated(source: String?) {

    }

    override fun onWeightUpdated(weight: String?) {
        // A scale reading replaces the weight field, which is the value submitWeight sends.
        mWeightEdit.setText(weight)
    }

    override fun onConnectSuccess() {
        // The connection state is mirrored into WeightHelper's status text.
        mWeightSettingBtn.text = "秤重重量"
        WeightHelper.getInstance().setStatus("已设置")
    }

    override fun onConnectFail() {
        mWeightSettingBtn.text = "未设置"
        WeightHelper.getInstance().setStatus("未设置")
    }

    /**
     * Dispatches on view identity. The first five branches return early, and the rest form an
     * else-if chain.
     */
    override fun onClick(v: View) {
        if (v == mSettingBtn) {
            // Request code 104 is matched in onActivityResult, which takes the operator and
            // platform from the settings result.
            startActivityForResult(
                Intent(this, AssembleSettingActivity::class.java),
                104
            )
            return
        }
        if (v == mWeightCheckBox) {
            // Stores the current user id when the checkbox becomes selected and an empty string
            // when it is cleared, then re-derives the visibility from that stored value.
            mWeightCheckBox.isSelected = !mWeightCheckBox.isSelected
            val recordUser =
                if (mWeightCheckBox.isSelected) JustSP.get().userID else ""
            JustSP.get().putString("key_assemblepack_weight", recordUser)
            updateWeightLayout()
            return
        }
        if (v == mWeightSettingBtn) {
            // The dialog is created once and reused. The listener is set again on each show.
            if (mSettingDialog == null) {
                mSettingDialog = BluetoothWeightConnDialog(this)
            }
            mSettingDialog!!.setOnWeightChangedListener(this)
            mSettingDialog!!.show()
            return
        }
        if (v == mTypeTrigger) {
            showMenuPop(v)
            return
        }
        if (v == mScanBtn) {
            // Request code 7 is matched in onActivityResult, which feeds the scanned text into the
            // input.
            RouterUtil.gotoZxing(this, 7)
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left)
            return
        }
        if (v == mMoveToPackBtn) {
            moveToBigPack()
        } else if (v == mDelBtn) {
            deletePack()
        } else if (v == mCheckAllBtn) {
            // Toggles first, so the select action follows the new checked state.
            mCheckAllBtn.toggle()
            if (mCheckAllBtn.isChecked) {
                mAdapter?.selectAll()
            } else {
                mAdapter?.unSelectAll()
            }
        }
    }


    /**
     * Guards run in a fixed order: no bags, no selection, a request in flight, then null items.
     * Each selected item then receives the same operator fields used in submitWeight before the
     * list is serialized.
     */
    private fun moveToBigPack() {
        if (mData.isEmpty()) {
            showToast("暂无可提交的大包数据!")
            return
        }
        val dids = mAdapter?.selectedDids
        if (dids == null || dids.isEmpty()) {
            showToast("请至少选择一个进行组包!")
            return
        }
        if (mIsCommiting) {
            showToast("移入大包中，请勿重复操作，请耐心等待")
            return
        }
        val items = mAdapter?.selectedItems
        if (items == null) {
            return
        }
        for (item in items) {
            if (userModel == null || StringUtil.isEmpty(userModel!!.uid)
                || StringUtil.isEmpty(userModel!!.name)
            ) {
                item!!.operator = JustSP.get().userID
                item!!.operatorName = JustSP.get().userName
            } else {
                item!!.operator = userModel!!.uid
                item!!.operatorName = userModel!!.name
            }
        }
        // A copy of the selected dids taken before sending, so selection changes during the
        // request do not affect what is removed.
        val sentDids = dids.toList()
        val commonPackInfo = JSON.toJSONString(items)
        val params = LinkedList<Any>()
        params.add(commonPackInfo)
        mIsCommiting = true
        JustRequestUtil.post(
            this,
            "/app/crossborder/GroupPackage/pda.aspx",
            "SavePackList",
            params,
            object : RequestCallBack<Any?>() {
                override fun onSuccess(data: Any?, msg: String?) {
                    mIsCommiting = false
                    if (data == null) {
                        return
                    }
                    val dataStr = data.toString()
                    if (dataStr.isEmpty()) {
                        return
                    }
                    // Only the text true, in any case, counts as success. Other non-empty replies
                    // show the message. Null or empty replies return before the input is
                    // refocused.
                    if ("true".equals(dataStr, ignoreCase = true)) {
                        if (!msg.isNullOrEmpty()) {
                            showToast(msg)
                        }
                        // Removes the packs that were sent, not the ones selected when the
                        // response arrives.
                        for (did in sentDids) {
                            deleteFromSourceData(did)
                            if (!mRemovePackIds.contains(did)) {
                                mRemovePackIds.add(did)
                            }
                        }
                        mAdapter?.unSelectAll()
                        refreshUI()
                    } else {
                        showErrorDialog(
                            if (msg != null) msg else "数据异常，请稍候再试"
                        )
                    }
                    setFocusAndSetTextNoDelay(mInputEt, "")
                }

                override fun onFailure(errCode: Int, msg: String?) {
                    mIsCommiting = false
                    showErrorDialog(if (msg != null) msg else "组包失败请稍候再试")
                    setFocusAndSetTextNoDelay(mInputEt, "")
                }
            })
    }

    /**
     * Needs at least one selected bag and a confirmation. After deleting, it also unchecks
     * check-all.
     */
    private fun deletePack() {
        val dids = mAdapter?.selectedDids
        if (dids == null || dids.isEmpty()) {
            showToast("请选择袋子")
            return
        }
        DialogJst.sendConfrimMessage(this, "是否删除") {
            deleteChosePack()
            if (mCheckAllBtn.isChecked) {
                mCheckAllBtn.toggle()
            }
        }
    }

    /**
     * Removes the bags selected at confirmation time, with no request. Their dids are added to
     * mRemovePackIds just as after a successful submit.
     */
    private fun deleteChosePack() {
        val dids = mAdapter?.selectedDids ?: return
        for (did in dids) {
            deleteFromSourceData(did)
            if (!mRemovePackIds.contains(did)) {
                mRemovePackIds.add(did)
            }
        }
        mAdapter?.unSelectAll()
        refreshUI()
    }

    /**
     * Removes only the first bag whose did matches, along with its orders' ids in mOrderIds. An
     * unknown did leaves both lists unchanged.
     */
    private fun deleteFromSourceData(deleteId: Int) {
        if (mData.isEmpty()) {
            return
        }
        var posToRemove = -1
        for (i in 0 until mData.size) {
            if (mData.get(i).did == deleteId) {
                posToRemove = i
                val subData = mData.get(i)
                for (packDetail in subData.orders) {
                    mOrderIds.remove(packDetail.o_id)
                }
                break
            }
        }
        if (posToRemove >= 0) {
            mData.removeAt(posToRemove)
        }
    }

    private fun showMenuPop(anchor: View) {
        val items = ArrayList<CommonPopItemBean>()
        items.add(CommonPopItemBean(TYPE_EXP, "国际运单号"))
        items.add(CommonPopItemBean(TYPE_INNER_ORDER, "内部订单号"))
        items.add(CommonPopItemBean(TYPE_ONLINE_ORDER, "线上订单号"))
        if (mMenuPop == null) {
            mMenuPop = CommonMenuPop(this, 1L, 1)
        }
        mMenuPop?.setData(items)
        // The listener is replaced on every show and reads the clicked entry by position from this
        // call's items list.
        mMenuPop?.setOnPopItemClickedListener(object : CommonMenuPop.onPopItemClickListener {
            override fun onPopItemClick(position: Int, id: Int, data: CommonPopItemBean) {
                onSearchTypeChanged(items[position])
            }
        })
        mMenuPop?.showAsDropDown(anchor)
    }

    /**
     * Stores the chosen type id and shows its title on the trigger.
     */
    private fun onSearchTypeChanged(data: CommonPopItemBean) {
        mSearchType = data.id
        mTypeTV.text = data.getTitle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 7) {
            if (data != null) {
                val text = data.getStringExtra("text")
                mInputEt.setText(text)
                // Fires the editor action so the listener set in initView handles the scanned text
                // like typed input.
                mInputEt.onEditorAction(0)
            }
        } else if (requestCode == 104 && data != null) {
            userModel = data.getSerializableExtra("user") as WarehouseUserModel
            mLimitPlatform = data.getStringExtra("platform")!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the scale and clears the session settings, including the platform switch that
        // initData leaves in place.
        WeightHelper.getInstance().release()
        JustSP.get().removeJustSetting("assemble_platform_code")
        JustSP.get().removeJustSetting("assemble_operator_model")
        JustSP.get().removeJustSetting("key_assemblepack_weight")
        JustSP.get().removeJustSetting("assemble_platform_switch")
    }
}
