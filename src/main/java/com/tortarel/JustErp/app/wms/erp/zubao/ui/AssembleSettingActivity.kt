/*
 * Builds the assemble-pack settings screen, where the user picks an operator, a platform limit,
 * whether weighing is on and whether speech is on, and can open a Bluetooth scale dialog. Every
 * choice is written to JustSP at once, so the screen reopens with the same values. onCreate must
 * run initView before initData, because initData uses the views and initOperator must create the
 * trigger before initEvent attaches its listener. The operator and platform lists share one area
 * and are never open together. finish first closes an open list, and only when both are closed
 * does it return the chosen user and platform as the result.
 */
package com.tortarel.JustErp.app.wms.erp.zubao.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.delivery.adapter.WarehousePersonListAdapter
import com.tortarel.JustErp.app.wms.delivery.manager.DeliveryManager
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel
import com.tortarel.JustErp.app.wms.erp.zubao.WeightHelper
import com.tortarel.JustErp.app.wms.erp.zubao.model.PlatformBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.DelayedTrigger
import java.io.Serializable

/**
 * 组包设置页
 */
class AssembleSettingActivity : ErpBaseActivity(), View.OnClickListener {
    /**
     * Text the operator list was last filtered by. The delayed trigger compares the field's text
     * with it, so filtering runs only when the text has really changed.
     */
    private lateinit var userName: String
    /**
     * Created in initOperator. It must exist before initEvent registers the text watcher and its
     * listener.
     */
    private lateinit var trigger: DelayedTrigger
    private lateinit var mOperatorExpandBtn: View
    private lateinit var mOperatorLayout: View
    private lateinit var mOperatorName: EditText
    private lateinit var mRecyclerPerson: RecyclerView

    private lateinit var mWeightDeviceItem: View
    private lateinit var mPlatformExpandBtn: View
    private lateinit var mPlatformTV: TextView
    private lateinit var mPlatformSwitch: SwitchCompat
    private lateinit var mSpeachSwitch: SwitchCompat
    private lateinit var mWeightStatusTV: TextView
    private lateinit var mWeightSwitch: SwitchCompat
    private lateinit var mWeightConnItem: View
    /**
     * Created on first use and then reused, so later openings show the same dialog object.
     */
    private var mSettingDialog: BluetoothWeightConnDialog? = null

    /**
     * Full operator list that filterUserName filters. The adapter may hold a filtered subset.
     */
    private val mWarehouseUserModels = ArrayList<WarehouseUserModel>()
    private lateinit var mOperateorAdapter: WarehousePersonListAdapter
    /**
     * Selected operator returned by finish. initOperator makes it non-null, falling back to the
     * logged-in user.
     */
    private var userModel: WarehouseUserModel? = null
    /**
     * Selected platform code. It defaults to "不限", which is also the first row of the platform
     * list.
     */
    var mLimitPlatform = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assemble_pack_setting_layout)
        initView()
        initData()
    }

    private fun initView() {
        setTitle("组包设置")
        mOperatorExpandBtn = findViewById(R.id.image_expanded)
        mOperatorLayout = findViewById(R.id.layout_userName)
        mOperatorName = findViewById(R.id.edit_userName)
        mRecyclerPerson = findViewById(R.id.recycler_person)
        mRecyclerPerson.layoutManager = LinearLayoutManager(this)
        mOperatorExpandBtn.setOnClickListener(this)
        mWeightDeviceItem = findViewById(R.id.weight_device_layout)
        mWeightDeviceItem.setOnClickListener(this)
        mPlatformExpandBtn = findViewById(R.id.platform_layout)
        mPlatformExpandBtn.setOnClickListener(this)
        mPlatformTV = findViewById(R.id.platform_tv)

        mWeightSwitch = findViewById(R.id.check_weight_btn)
        mWeightStatusTV = findViewById(R.id.weight_status_tv)
        mWeightStatusTV.text = WeightHelper.getInstance().getStatus()
        // Weighing is stored per user. The key holds the user ID of whoever switched it on, so
        // another user logging in on the same device sees it off.
        val weightUserid = JustSP.get().getString("key_assemblepack_weight", "")
        // The checked state is set before the listener is attached, so restoring it does not write
        // the value back.
        mWeightSwitch.isChecked = TextUtils.equals(JustSP.get().getUserID(), weightUserid)
        // Turning the switch on stores the current user ID, and turning it off stores "". The
        // device row is shown or hidden to match.
        mWeightSwitch.setOnCheckedChangeListener { _, isChecked ->
            var str = ""
            if (isChecked) {
                str = JustSP.get().getUserID()
            }
            JustSP.get().putString("key_assemblepack_weight", str)

            if (isChecked) {
                mWeightConnItem.visibility = View.VISIBLE
            } else {
                mWeightConnItem.visibility = View.GONE
            }
        }
        // Same view as mWeightDeviceItem, so hiding it also removes the row that opens the scale
        // dialog.
        mWeightConnItem = findViewById(R.id.weight_device_layout)
        if (mWeightSwitch.isChecked) {
            mWeightConnItem.visibility = View.VISIBLE
        } else {
            mWeightConnItem.visibility = View.GONE
        }

        mPlatformSwitch = findViewById(R.id.check_paltform_btn)
        // Set before the listener is attached, for the same reason as the weight switch.
        mPlatformSwitch.isChecked = JustSP.get().getBoolean("assemble_platform_switch")
        mPlatformSwitch.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("assemble_platform_switch", isChecked)
        }
        mSpeachSwitch = findViewById(R.id.speak_btn)
        mSpeachSwitch.isChecked = JustSP.get().getBoolean("assemble_speech_switch")
        mSpeachSwitch.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("assemble_speech_switch", isChecked)
        }

    }

    private fun initData() {
        mOperateorAdapter = WarehousePersonListAdapter(this)
        mRecyclerPerson.adapter = mOperateorAdapter
        // The bounds check ignores stale positions. The chosen operator is saved as JSON, and
        // initOperator restores it next time. setText sets off the text watcher, so the list is
        // refiltered by the full name. Making the field non-focusable means the next tap goes
        // through the click handler instead of focusing the field directly.
        mOperateorAdapter.setOnItemClickListener { adapter, _, position ->
            if (position in 0 until adapter.data.size) {
                userModel = adapter.data[position] as WarehouseUserModel
                JustSP.get().putString("assemble_operator_model", JSONObject.toJSONString(userModel))
                mOperatorName.setText(userModel?.name)
                foldPersonList()
                mOperatorName.isFocusable = false
            }
        }
        initOperator()
        initEvent()

        initPlatform()
    }

    private fun initPlatform() {
        mPlatformRecycler = findViewById(R.id.recycler_platform)
        mPlatformRecycler.layoutManager = LinearLayoutManager(this)
        // With no stored code, the label shows "不限".
        mLimitPlatform = JustSP.get().getString("assemble_platform_code", "不限")
        mPlatformTV.text = mLimitPlatform
        mPlatformAdapter =
            object : BaseRecyclerAdapter<PlatformBean>(application, R.layout.adapter_assemble_pack_platform_layout) {
                override fun bindData(holder: RecyclerViewHolder, position: Int, item: PlatformBean) {
                    val textView = holder.getView<TextView>(R.id.tv_platform)
                    holder.itemView.tag = position
                    textView.text = item.code
                    holder.itemView.setOnClickListener {
                        // Rows with an empty code do nothing and leave the current selection
                        // unchanged.
                        if (!TextUtils.isEmpty(item.code)) {
                            mPlatformTV.text = item.code
                            mLimitPlatform = item.code
                            JustSP.get().putString("assemble_platform_code", item.code)
                            foldPlatformList()
                        }
                    }
                }
            }
        mPlatformRecycler.adapter = mPlatformAdapter
        loadPlatformData()
    }

    private fun loadPlatformData() {
        // Asks the server for the shop sites. The result replaces the platform rows only when a
        // non-empty list arrives.
        JustRequestUtil.post(
            this,
            "/app/crossborder/GroupPackage/pda.aspx",
            "GetShopSites",
            object : RequestCallBack<Any>() {
                override fun onSuccess(responseValue: Any?, msg: String?) {
                    // A null or empty response returns early and leaves existing rows as they are.
                    // The platform button retries the request while the adapter is empty.
                    if (responseValue == null) {
                        return
                    }
                    // A response of any other shape throws inside the try and is only printed, so
                    // the adapter stays unchanged.
                    try {
                        val datalist = responseValue as ArrayList<String>
                        if (datalist.isEmpty()) {
                            return
                        }
                        val dataListTem = ArrayList<PlatformBean>()
                        // "不限" is always prepended. For example, a server reply of ["A","B"] shows
                        // as rows "不限", "A", "B".
                        dataListTem.add(PlatformBean("不限"))
                        for (i in 0 until datalist.size) {
                            dataListTem.add(PlatformBean(datalist[i]))
                        }
                        mPlatformAdapter.clearAndAddList(dataListTem)
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                    }
                }

                override fun onFailure(errorCode: Int, msg: String?) {
                    DialogJst.showError(
                        this@AssembleSettingActivity, msg ?: "请求异常，请稍候再试", 3
                    )
                }
            }
        )
    }

    /**
     * Back and close go through here. The first call hides whichever list is open, and only a call
     * with both lists hidden sets RESULT_OK with "user" and "platform" and closes.
     */
    override fun finish() {
        if (mRecyclerPerson.visibility == View.VISIBLE) {
            mRecyclerPerson.visibility = View.GONE
        } else if (mPlatformRecycler.visibility == View.VISIBLE) {
            mPlatformRecycler.visibility = View.GONE
        } else {
            val intent = Intent()
            intent.putExtra("user", userModel as Serializable?)
            intent.putExtra("platform", mLimitPlatform)
            setResult(Activity.RESULT_OK, intent)
            super.finish()
        }
    }

    private fun initEvent() {
        //选择文本
        mOperatorName.setSelectAllOnFocus(true)
        //点击获取焦点，获得焦点时展开人员列表
        mOperatorName.setOnClickListener {
            // Only a tap on an unfocused field calls setFocusAndSetText with the last filtered
            // name.
            if (!mOperatorName.hasFocus()) {
                setFocusAndSetText(mOperatorName, userName)
            }
        }
        // Gaining focus opens the operator list, which also closes the platform list.
        mOperatorName.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                expandPersonList()
            }
        }

        mOperatorName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit restarts the delayed trigger. Filtering happens in its listener, not
                // on each keystroke.
                trigger.trigger()
            }
        })
        //输入框预留时间后进行文本过滤
        trigger.setDelayedTriggerListener {
            // Filters only when the text differs from the last filter, and then records the new
            // text as the new baseline.
            val newUserName = StringUtil.obtinText(mOperatorName)
            if (newUserName != userName) {
                filterUserName(newUserName)
                userName = newUserName
            }
        }
    }

    private fun initOperator() {
        // Must run before initEvent, which calls setDelayedTriggerListener on this object.
        trigger = DelayedTrigger(10)
        val userModelString = JustSP.get().getString("assemble_operator_model")
        if (!StringUtil.isEmpty(userModelString)) {
            try {
                // A stored JSON string that cannot be parsed is printed and ignored, and the code
                // falls through to the default user below.
                userModel = JSONObject.parseObject(userModelString, WarehouseUserModel::class.java)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
        if (userModel == null) {
            userModel = WarehouseUserModel()
            userModel?.name = mSp.userName
            userModel?.uid = mSp.userID
        }
        // From here on userModel is non-null, which the later !! uses rely on.
        userName = userModel!!.name
        //权限判断
        val permission = JSONObject.parseObject(JustSP.get().getString("ReturnValue")).getString("u_r")
        if (permission.contains("27") || permission.contains("12")) {
            // With the permission, the full warehouse user list is fetched. Without it, the list
            // holds only the current operator.
            loadPersonList()
        } else {
            mWarehouseUserModels.clear()
            val model = WarehouseUserModel()
            model.name = userModel!!.name
            model.uid = userModel!!.uid
            mWarehouseUserModels.add(model)
            mOperateorAdapter.setDataList(mWarehouseUserModels)
        }
        // Runs before initEvent adds the text watcher, so this initial text does not start a
        // filter.
        mOperatorName.setText(userModel!!.name)
    }


    /**
     * Case-sensitive substring match over the full list. "" matches everyone and restores the full
     * list, and "Li" keeps "Li Wei" but not "li".
     */
    private fun filterUserName(userName: String) {
        val warehouseUserModels = ArrayList<WarehouseUserModel>()
        for (model in mWarehouseUserModels) {
            if (model.name.contains(userName)) {
                warehouseUserModels.add(model)
            }
        }
        mOperateorAdapter.setDataList(warehouseUserModels)
    }

    private fun loadPersonList() {
        DeliveryManager.getWarehouseUsers(
            this,
            object : RequestCallBack<List<WarehouseUserModel>>() {
                override fun onSuccess(warehouseUserModels: List<WarehouseUserModel>?, msg: String?) {
                    // An empty or failed result leaves the current list, such as the single self
                    // entry, in place.
                    if (warehouseUserModels == null || warehouseUserModels.isEmpty()) return
                    mWarehouseUserModels.clear()
                    // The master list is replaced too, so later filters search the loaded users.
                    mWarehouseUserModels.addAll(warehouseUserModels)
                    mOperateorAdapter.setDataList(warehouseUserModels)
                }

                override fun onFailure(errorCode: Int, msg: String?) {
                    DialogJst.showError(mBaseActivity, msg, 3)
                }
            }
        )
    }

    private fun expandPersonList() {
        // The two lists share one area, so opening this one closes the other.
        if (mPlatformRecycler.visibility == View.VISIBLE) {
            mPlatformRecycler.visibility = View.GONE
        }
        mRecyclerPerson.visibility = View.VISIBLE
    }

    private fun foldPersonList() {
        mRecyclerPerson.visibility = View.GONE
    }

    private lateinit var mPlatformRecycler: RecyclerView
    private lateinit var mPlatformAdapter: BaseRecyclerAdapter<PlatformBean>

    private fun expandPlatformList() {
        if (mRecyclerPerson.visibility == View.VISIBLE) {
            mRecyclerPerson.visibility = View.GONE
        }
        mPlatformRecycler.visibility = View.VISIBLE
    }

    fun foldPlatformList() {
        mPlatformRecycler.visibility = View.GONE
    }

    private fun showWeightConnDialog() {
        if (mSettingDialog == null) {
            mSettingDialog = BluetoothWeightConnDialog(this)
        }
        // The listener is set again on each opening, so the dialog always reports to
        // WeightHelper's current weight listener.
        mSettingDialog?.setOnWeightChangedListener(
            WeightHelper.getInstance().getOnWeightChangedListener()
        )
        mSettingDialog?.show()
        // On close, the status label is refreshed from WeightHelper to show any connection change
        // made in the dialog.
        mSettingDialog?.setOnDismissListener {
            mWeightStatusTV.text = WeightHelper.getInstance().getStatus()
        }
    }

    override fun onClick(v: View?) {
        if (v == mOperatorExpandBtn) {
            if (mRecyclerPerson.visibility == View.VISIBLE) {
                foldPersonList()
            } else {
                expandPersonList()
            }
        } else if (v == mWeightDeviceItem) {
            showWeightConnDialog()
        } else if (v == mPlatformExpandBtn) {
            if (mPlatformRecycler.visibility == View.VISIBLE) {
                foldPlatformList()
            } else {
                // An empty adapter means no list has arrived yet, or an earlier load failed, so
                // the platforms are requested again before the list opens.
                if (mPlatformAdapter.getmData().isEmpty()) {
                    loadPlatformData()
                }
                expandPlatformList()
            }
        }
    }

}
