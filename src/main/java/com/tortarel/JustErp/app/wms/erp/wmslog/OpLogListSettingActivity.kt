/*
 * Edits the search conditions for the operation-log list, reading them from and writing them back
 * to the shared condition held by ConditionHelper. initData fills the SKU, bin and pack fields,
 * the date range and the user and action tag lists from that condition. Taps then change local
 * state, but date presets and picked dates are written to the condition at once. Scanner results
 * come back through onActivityResult under request codes 802, 803 and 804, one per text field.
 * Users and actions are picked in dialogs fed by network requests, and confirm copies everything
 * into the condition and finishes with RESULT_OK.
 */
package com.tortarel.JustErp.app.wms.erp.wmslog

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.delivery.manager.DeliveryManager
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel
import com.tortarel.JustErp.app.wms.erp.common.ui.OpChooseDialog
import com.tortarel.JustErp.app.wms.erp.common.ui.UserChooseDialog
import com.tortarel.JustErp.app.wms.erp.wmslog.model.OpAction
import com.tortarel.JustErp.app.wms.erp.wmslog.model.OpResult
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout
import com.tortarel.JustErp.common.util.DateUtil
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.TimeSelector
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import kotlin.math.abs

/**
 * The activity is its own click listener for every button and the result listener for both choose
 * dialogs, so onClick, onUserSelected and onOpSelected all run on this instance and share its
 * lists.
 */
class OpLogListSettingActivity : ErpBaseActivity(), View.OnClickListener, UserChooseDialog.OnSelectedListener, OpChooseDialog.OnSelectedListener {


    private lateinit var mSkuEt: EditText
    private lateinit var mSkuClean: View
    private lateinit var mSkuScan: View

    private lateinit var mBinEt: EditText
    private lateinit var mBinClean: View
    private lateinit var mBinScan: View

    private lateinit var mPackEt: EditText
    private lateinit var mPackClean: View
    private lateinit var mPackScan: View

    private lateinit var mUserFlowLayout: TagFlowLayout
    private lateinit var mOpFlowLayout: TagFlowLayout


    private lateinit var mStartDate: TextView
    private lateinit var mEndDate: TextView

    private lateinit var mDateOp1Btn: View
    private lateinit var mDateOp2Btn: View
    private lateinit var mDateOp3Btn: View

    private lateinit var mAddUser: View
    private lateinit var mAddOp: View

    private lateinit var mResetBtn: View
    private lateinit var mConfirmBtn: View

    /**
     * Both adapters are created in initUserTag and initOpTag, and created again on each reset, so
     * they stay null until init has run.
     */
    private var mUserAdapter: UserTagAdapter? = null
    private var mOpAdapter: OpTagAdapter? = null

    /**
     * Today's date, fixed when the activity is constructed; the date picker starts from it
     * whenever the tapped date field is blank.
     */
    var cacheDate: String = DateUtil.getNowTime("yyyy-MM-dd")
    private var timeSelector: TimeSelector? = null

    /**
     * Cache of warehouse users. It is filled only by a successful, non-empty fetch, and while it
     * holds entries the add-user button opens the dialog without a new request.
     */
    val mAllUser: MutableList<WarehouseUserModel> = arrayListOf()
    /**
     * The users shown as tags; deletes and dialog picks change this list, and it reaches the
     * condition only when confirm runs.
     */
    val mSelectedUser: MutableList<WarehouseUserModel> = arrayListOf()

    /**
     * Unlike the user cache, this list is refilled on every add-action tap, because the request
     * sends the current date range.
     */
    val mAllOp: MutableList<OpAction> = arrayListOf()
    val mSelectedOp: MutableList<OpAction> = arrayListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oplog_search_layout)
        init()
    }

    private fun init() {
        setTitle("查询条件设置")

        mSkuEt = findViewById(R.id.ed_sku)
        mSkuClean = findViewById(R.id.sku_clear_btn)
        mSkuClean.setOnClickListener(this)
        mSkuScan = findViewById(R.id.sku_scan_btn)
        mSkuScan.setOnClickListener(this)

        mBinEt = findViewById(R.id.ed_bin)
        mBinClean = findViewById(R.id.bin_clear_btn)
        mBinClean.setOnClickListener(this)
        mBinScan = findViewById(R.id.bin_scan_btn)
        mBinScan.setOnClickListener(this)

        mPackEt = findViewById(R.id.ed_pack)
        mPackClean = findViewById(R.id.pack_clear_btn)
        mPackClean.setOnClickListener(this)
        mPackScan = findViewById(R.id.pack_scan_btn)
        mPackScan.setOnClickListener(this)


        mUserFlowLayout = findViewById(R.id.tfl_exclude_label)
        mOpFlowLayout = findViewById(R.id.tfl_exclude_op)

        mAddUser = findViewById(R.id.add_user_btn)
        mAddUser.setOnClickListener(this)
        mAddOp = findViewById(R.id.add_op_btn)
        mAddOp.setOnClickListener(this)

        mStartDate = findViewById(R.id.tv_date_start)
        mStartDate.setOnClickListener(this)
        mEndDate = findViewById(R.id.tv_date_end)
        mEndDate.setOnClickListener(this)

        mResetBtn = findViewById(R.id.reset_btn)
        mConfirmBtn = findViewById(R.id.confirm_btn)
        mResetBtn.setOnClickListener(this)
        mConfirmBtn.setOnClickListener(this)


        mDateOp1Btn = findViewById(R.id.op1_item)
        mDateOp2Btn = findViewById(R.id.op2_item)
        mDateOp3Btn = findViewById(R.id.op3_item)
        mDateOp1Btn.setOnClickListener(this)
        mDateOp2Btn.setOnClickListener(this)
        mDateOp3Btn.setOnClickListener(this)

        // The clear button is hidden while the field is empty. Because initData's setText also
        // fires this watcher, the button matches any preloaded text.
        mSkuEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                mSkuClean.visibility = if (StringUtil.isEmpty(mSkuEt.text.toString())) View.GONE else View.VISIBLE
            }
        })
        mBinEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                mBinClean.visibility = if (StringUtil.isEmpty(mBinEt.text.toString())) View.GONE else View.VISIBLE
            }
        })
        mPackEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                mPackClean.visibility = if (StringUtil.isEmpty(mPackEt.text.toString())) View.GONE else View.VISIBLE
            }
        })

        initData()
    }

    private fun initData() {
        // Each field is loaded from the condition, and setSelection moves the cursor to the end so
        // typing continues after the loaded text.
        mSkuEt.setText(ConditionHelper.get().getCondition().getSkuId())
        mSkuEt.setSelection(mSkuEt.text.toString().length)
        mBinEt.setText(ConditionHelper.get().getCondition().Bin)
        mBinEt.setSelection(mBinEt.text.toString().length)
        mPackEt.setText(ConditionHelper.get().getCondition().PackId)
        mPackEt.setSelection(mPackEt.text.toString().length)
        mStartDate.text = StringUtil.getSafeString(ConditionHelper.get().getCondition().CreatedDateStart)
        mEndDate.text = StringUtil.getSafeString(ConditionHelper.get().getCondition().CreatedDateEnd)
        initUserTag()
        initOpTag()
    }

    private fun initUserTag() {

        //初始化已选执行员列表
        mSelectedUser.clear()
        // Starts from a copy of the condition's selected users, so tag edits stay local until
        // confirm.
        mSelectedUser.addAll(ConditionHelper.get().getCondition().getSelectedUser())

        val onDeleteUserListener = object : UserTagAdapter.OnDeleteUserListener {
            override fun onDeleteUser(uid: String?) {
                if (uid != null) {
                    // Walks from the end so that removeAt does not shift entries not yet visited;
                    // every entry with a matching uid is removed, duplicates too. A null uid
                    // removes nothing but still redraws.
                    for (i in mSelectedUser.size - 1 downTo 0) {
                        if (StringUtil.equals(uid, mSelectedUser[i].uid)) {
                            mSelectedUser.removeAt(i)
                        }
                    }
                }
                mUserAdapter?.notifyDataChanged()
            }

        }
        mUserAdapter = UserTagAdapter(this, mUserFlowLayout, onDeleteUserListener)
        mUserFlowLayout.adapter = mUserAdapter
        // The adapter is handed the selection list and redrawn; later changes also call
        // notifyDataChanged to show up.
        mUserAdapter?.setDate(mSelectedUser)
        mUserAdapter?.notifyDataChanged()
    }

    private fun initOpTag() {

        //初始化已选执行动作列表
        mSelectedOp.clear()
        mSelectedOp.addAll(ConditionHelper.get().getCondition().getSelectedOp())

        // Same pattern as the user tags, keyed by action code instead of uid.
        val onDeleteUserListener = object : OpTagAdapter.OnDeleteUserListener {
            override fun onDeleteUser(code: String?) {
                if (code != null) {
                    for (i in mSelectedOp.size - 1 downTo 0) {
                        if (StringUtil.equals(code, mSelectedOp[i].code)) {
                            mSelectedOp.removeAt(i)
                        }
                    }
                }
                mOpAdapter?.notifyDataChanged()
            }

        }
        mOpAdapter = OpTagAdapter(this, mOpFlowLayout, onDeleteUserListener)
        mOpFlowLayout.adapter = mOpAdapter
        mOpAdapter?.setDate(mSelectedOp)
        mOpAdapter?.notifyDataChanged()
    }

    override fun onClick(v: View?) {
        when (v) {
            mSkuClean -> mSkuEt.setText("")
            mBinClean -> mBinEt.setText("")
            mPackClean -> mPackEt.setText("")
            mDateOp1Btn -> {
                // Tapping toggles the button, and selecting one preset clears the other two, so at
                // most one preset is selected. The dates below are written even when this tap
                // deselects the button.
                mDateOp1Btn.isSelected = !mDateOp1Btn.isSelected
                if (mDateOp1Btn.isSelected) {
                    mDateOp2Btn.isSelected = false
                    mDateOp3Btn.isSelected = false
                }

                // An offset of -6 gives seven days counting today. The range goes into the
                // condition now, not only on confirm, so the add-action request already uses it.
                mStartDate.text = DateUtil.getNextDay("yyyy-MM-dd", -6)
                mEndDate.text = DateUtil.getNowTime("yyyy-MM-dd")

                ConditionHelper.get().getCondition().CreatedDateStart = DateUtil.getNextDay("yyyy-MM-dd", -6)
                ConditionHelper.get().getCondition().CreatedDateEnd = DateUtil.getNowTime("yyyy-MM-dd")
            }
            mDateOp2Btn -> {
                mDateOp2Btn.isSelected = !mDateOp2Btn.isSelected
                if (mDateOp2Btn.isSelected) {
                    mDateOp1Btn.isSelected = false
                    mDateOp3Btn.isSelected = false
                }

                // An offset of -29 gives thirty days counting today.
                mStartDate.text = DateUtil.getNextDay("yyyy-MM-dd", -29)
                mEndDate.text = DateUtil.getNowTime("yyyy-MM-dd")

                ConditionHelper.get().getCondition().CreatedDateStart = DateUtil.getNextDay("yyyy-MM-dd", -29)
                ConditionHelper.get().getCondition().CreatedDateEnd = DateUtil.getNowTime("yyyy-MM-dd")
            }
            mDateOp3Btn -> {
                mDateOp3Btn.isSelected = !mDateOp3Btn.isSelected
                if (mDateOp3Btn.isSelected) {
                    mDateOp1Btn.isSelected = false
                    mDateOp2Btn.isSelected = false
                }

                // An offset of -89 gives ninety days counting today; that is an 89-day gap, within
                // what isDateLessThan90Days accepts.
                mStartDate.text = DateUtil.getNextDay("yyyy-MM-dd", -89)
                mEndDate.text = DateUtil.getNowTime("yyyy-MM-dd")

                ConditionHelper.get().getCondition().CreatedDateStart = DateUtil.getNextDay("yyyy-MM-dd", -89)
                ConditionHelper.get().getCondition().CreatedDateEnd = DateUtil.getNowTime("yyyy-MM-dd")
            }
            mResetBtn -> reset()
            mConfirmBtn -> callBack()
            mSkuScan -> {
                // Each scan button uses its own request code, which onActivityResult maps back to
                // the matching field.
                RouterUtil.gotoZxing(this, 802)
            }
            mBinScan -> {
                RouterUtil.gotoZxing(this, 803)
            }
            mPackScan -> {
                RouterUtil.gotoZxing(this, 804)
            }
            mStartDate -> {
                showTimeSelector(true)
            }
            mEndDate -> {
                showTimeSelector(false)
            }
            mAddUser -> {
                // Users are fetched only while the cache is empty; later taps reuse the cached
                // list.
                if (mAllUser.isEmpty()) {
                    DeliveryManager.getWarehouseUsers(this@OpLogListSettingActivity,
                            object : RequestCallBack<List<WarehouseUserModel>>() {
                                override fun onSuccess(data: List<WarehouseUserModel>?, msg: String?) {
                                    data?.let {
                                        // A null or empty list opens no dialog and shows no
                                        // message.
                                        if (it.isNotEmpty()) {
                                            mAllUser.clear()
                                            mAllUser.addAll(it)
                                            //弹框展示可选人员
                                            UserChooseDialog(this@OpLogListSettingActivity,
                                                    mAllUser,
                                                    getSelectedUserIds(),
                                                    this@OpLogListSettingActivity).show()
                                        }
                                    }

                                }

                                override fun onFailure(code: Int, msg: String?) {
                                    DialogJst.showError(mBaseActivity, msg, 3)
                                }
                            })
                } else {
                    //弹框展示可选人员
                    UserChooseDialog(this@OpLogListSettingActivity,
                            mAllUser,
                            getSelectedUserIds(),
                            this@OpLogListSettingActivity).show()
                }
            }
            mAddOp -> {

                // The request body holds the source tag and the condition's current date range. It
                // is sent as stored, so the fields may be blank if no preset or date was chosen.
                val map = JSONObject()
                map["RequestSource"] = "PDA"
                map["CreatedDateStart"] = ConditionHelper.get().getCondition().CreatedDateStart
                map["CreatedDateEnd"] = ConditionHelper.get().getCondition().CreatedDateEnd

                JustRequestUtil.postWebapi(this, "/webapi/WmsApi/WorkLog/GetWorkLogTypes", map, object : DataListener<OpResult>() {
                    override fun onSuccess(eventId: Int, response: BaseResponse<OpResult>) {
                        // A response that reports success but has no data goes to onFailure, and
                        // that shows the fallback message when msg is empty.
                        if (response.isSuccess && response.hasData()) {
                            mAllOp.clear()
                            mAllOp.addAll(response.data)
                            //弹框展示可选执行动作
                            OpChooseDialog(this@OpLogListSettingActivity,
                                    mAllOp,
                                    getSelectedOpCodes(),
                                    this@OpLogListSettingActivity).show()
                        } else {
                            onFailure(eventId, response)
                        }
                    }

                    override fun onFailure(eventId: Int, failureResponse: BaseResponse<OpResult>) {
                        DialogJst.showError(mBaseActivity,
                                if (StringUtil.isEmpty(failureResponse.msg)) "请求异常，请稍候再试" else failureResponse.msg,
                                3)
                    }
                })
            }
            else -> {

            }
        }
    }

    private fun callBack() {
        val skuCode = mSkuEt.text.toString().trim()
        val binCode = mBinEt.text.toString().trim()
        val packCode = mPackEt.text.toString().trim()

        // A bin search needs a SKU code. The method returns before writing the fields, although
        // dates set earlier by presets or the picker are already in the condition.
        if (StringUtil.isNotEmpty(binCode) && StringUtil.isEmpty(skuCode)) {

            showToast("仓位搜索必须携带商品编码")
            mSkuEt.requestFocus()
            return
        }

        // Any earlier SKU entries are cleared, and the trimmed field text is then added as the
        // SKU.
        ConditionHelper.get().getCondition().clearSku()//清空商品Id
        ConditionHelper.get().getCondition().addSku(skuCode)
        ConditionHelper.get().getCondition().Bin = binCode
        ConditionHelper.get().getCondition().PackId = packCode

        ConditionHelper.get().getCondition().addAllSelectedUser(mSelectedUser)
        ConditionHelper.get().getCondition().addAllSelectedOp(mSelectedOp)
        // A selected preset is applied again so that its range is counted back from the moment of
        // confirm. When no preset is selected, dates from the picker or from the loaded condition
        // stay as they are.
        if (mDateOp1Btn.isSelected) {
            ConditionHelper.get().getCondition().CreatedDateStart = DateUtil.getNextDay("yyyy-MM-dd", -6)
            ConditionHelper.get().getCondition().CreatedDateEnd = DateUtil.getNowTime("yyyy-MM-dd")
        } else if (mDateOp2Btn.isSelected) {
            ConditionHelper.get().getCondition().CreatedDateStart = DateUtil.getNextDay("yyyy-MM-dd", -29)
            ConditionHelper.get().getCondition().CreatedDateEnd = DateUtil.getNowTime("yyyy-MM-dd")
        } else if (mDateOp3Btn.isSelected) {
            ConditionHelper.get().getCondition().CreatedDateStart = DateUtil.getNextDay("yyyy-MM-dd", -89)
            ConditionHelper.get().getCondition().CreatedDateEnd = DateUtil.getNowTime("yyyy-MM-dd")
        }

        // Logs the whole condition as JSON after the update.
        DebugLog.d("ConditionHelper", JSONObject.toJSONString(ConditionHelper.get().getCondition()))

        // No data is put in the result; the caller sees RESULT_OK and must read the updated
        // condition from ConditionHelper.
        setResult(RESULT_OK)
        finish()
    }

    private fun reset() {

        // Clearing the fields also hides their clear buttons through the text watchers.
        mSkuEt.setText("")
        mBinEt.setText("")
        mPackEt.setText("")
        mDateOp1Btn.isSelected = false
        mDateOp2Btn.isSelected = false
        mDateOp3Btn.isSelected = false
        mStartDate.text = ""
        mEndDate.text = ""

        // The old condition is released and a new one created, so initData then reloads empty
        // fields, dates and tags and builds both tag adapters again.
        ConditionHelper.get().release()
        ConditionHelper.get().newCondition()

        initData()
    }


    /**
     * These ids are passed to the user dialog to mark who is already selected.
     */
    private fun getSelectedUserIds(): HashSet<String> {
        val hashSet = hashSetOf<String>()
        for (userModel in mSelectedUser) {
            hashSet.add(userModel.uid)
        }
        return hashSet
    }

    private fun getSelectedOpCodes(): HashSet<String> {
        val hashSet = hashSetOf<String>()
        for (op in mSelectedOp) {
            hashSet.add(op.code)
        }
        return hashSet
    }

    /**
     * Rebuilds the selection by matching each returned code against mAllOp. Codes not in mAllOp
     * are dropped, a code found twice in mAllOp is added twice, and the order follows the set's
     * iteration order.
     */
    override fun onOpSelected(codes: HashSet<String>) {
        mSelectedOp.clear()
        codes.forEach {
            for (op in mAllOp) {
                if (StringUtil.equals(it, op.code)) {
                    mSelectedOp.add(op)
                }
            }
        }
        mOpAdapter?.setDate(mSelectedOp)
        mOpAdapter?.notifyDataChanged()
    }

    /**
     * Same rebuild as onOpSelected, matching uids against the cached mAllUser.
     */
    override fun onUserSelected(uids: HashSet<String>) {
        mSelectedUser.clear()
        uids.forEach {
            for (userModel in mAllUser) {
                if (StringUtil.equals(it, userModel.uid)) {
                    mSelectedUser.add(userModel)
                }
            }
        }
        mUserAdapter?.setDate(mSelectedUser)
        mUserAdapter?.notifyDataChanged()
    }

    /**
     * 选择日期
     */
    private fun showTimeSelector(isStart: Boolean) {
        // The callback writes the picked date to the field and to the condition at once, then runs
        // judgeDate to clear the presets and check the gap.
        timeSelector = TimeSelector(this, { time ->
            if (isStart) {
                mStartDate.text = time
                ConditionHelper.get().getCondition().CreatedDateStart = time
            } else {
                mEndDate.text = time
                ConditionHelper.get().getCondition().CreatedDateEnd = time
            }
            judgeDate()
        }, "请选择日期")
        timeSelector?.let {
            // The picker opens on the field's current text, or on cacheDate when the field is
            // blank.
            val cacheDateSelected =
                    if (isStart) {
                        if (StringUtil.isEmpty(mStartDate.text.toString().trim())) cacheDate else mStartDate.text.toString().trim()
                    } else {
                        if (StringUtil.isEmpty(mEndDate.text.toString().trim())) cacheDate else mEndDate.text.toString().trim()
                    }
            it.show(cacheDateSelected)
        }
    }

    private fun judgeDate() {
        // Once both ends are set, a manual pick clears the presets so callBack will not overwrite
        // the picked dates. If either end is still blank, any preset stays selected.
        if (StringUtil.isNotEmpty(ConditionHelper.get().getCondition().CreatedDateStart) && StringUtil.isNotEmpty(ConditionHelper.get().getCondition().CreatedDateEnd)) {
            mDateOp1Btn.isSelected = false
            mDateOp2Btn.isSelected = false
            mDateOp3Btn.isSelected = false
        }
        // Only a toast is shown; callBack does not check the range, so a wider range is still
        // saved.
        if (!isDateLessThan90Days()) {
            showToast("时间间隔不能超过90天")
        }
    }

    private fun isDateLessThan90Days(): Boolean {
        // Returns true when either end is empty. Otherwise the millisecond gap is divided by
        // 86,400,000 using whole-number division, and abs makes the order of the two dates
        // irrelevant. A gap of 90 days passes, while 91 days gives false and the toast.
        return StringUtil.isEmpty(ConditionHelper.get().getCondition().CreatedDateStart) || StringUtil.isEmpty(ConditionHelper.get().getCondition().CreatedDateEnd) ||
                abs(DateUtil.subDateLong("yyyy-MM-dd", ConditionHelper.get().getCondition().CreatedDateStart,
                        ConditionHelper.get().getCondition().CreatedDateEnd) / (1000 * 60 * 60 * 24)) <= 90

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with no intent is ignored, and resultCode is not checked.
        if (data == null) {
            return
        }
        when (requestCode) {
            // The scanner returns its barcode under the "text" extra; the value replaces the SKU
            // field's whole content.
            802 -> {
                val barCode = data.getStringExtra("text")
                //处理条形码结果集
                mSkuEt.setText(barCode)
            }
            803 -> {
                val barCode = data.getStringExtra("text")
                //处理条形码结果集
                mBinEt.setText(barCode)
            }
            804 -> {
                val barCode = data.getStringExtra("text")
                //处理条形码结果集
                mPackEt.setText(barCode)
            }
        }
    }
}
