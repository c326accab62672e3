/*
 * Shows the SKU list of one putaway wave, filters it as the search text changes, and opens a
 * per-SKU putaway screen for a tapped row. onCreate runs initView and then initData, which reads
 * the wave id and type from the launch intent, creates the presenter and wires the list and
 * pull-to-refresh. The presenter answers through onDateLoaded, onDateFilter and closeTask, which
 * update the adapter, show errors or end the activity. When a per-SKU screen returns, the list is
 * reloaded.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.scattered2bin.adapter.ToBinSkuListAdapter
import com.tortarel.JustErp.app.wms.erp.scattered2bin.model.ToBinSkuListBean
import com.tortarel.JustErp.app.wms.erp.scattered2bin.presenter.ErpToBinSkuListPresenter
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst

/**
 * ERP 上架 任务 SKU 列表
 *
 */
class ErpToBinSkuListActivity : ErpBaseActivity(),
        ErpToBinSkuListPresenter.ErpToBinSkuListView,
        TextWatcher,
        ToBinSkuListAdapter.OnActionListener {
    lateinit var mPresenter: ErpToBinSkuListPresenter
    private lateinit var mAdapter: ToBinSkuListAdapter

    private lateinit var mEtSearch: EditText;
    private lateinit var mRvSkuList: RecyclerView;
    private lateinit var mSrlRefresh: SmartRefreshLayout
    private lateinit var mBtCloseTask: Button;

    /**
     * initData reassigns this from the intent extra "wave_id", so the extra is the value used for
     * titles, the presenter and the extras passed on.
     */
    @Autowired(name = "wave_id")
    @JvmField
    var mWaveId: String? = null

    /**
     * 89 and 90 pick the title, page name and target screen; initData falls back to 90 when the
     * intent has no "type" extra.
     */
    @Autowired(name = "type")
    @JvmField
    var mType: Int = 90
    /**
     * initView must run first, because initData uses the list, refresh layout and search box that
     * it looks up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_to_bin_sku_list)
        initView()
        initData()
    }

    fun initView(){
        mEtSearch = findViewById<EditText>(R.id.et_search)
        mRvSkuList = findViewById<RecyclerView>(R.id.rv_to_bin)
        mSrlRefresh = findViewById<SmartRefreshLayout>(R.id.srl_to_bin)
        mBtCloseTask = findViewById<Button>(R.id.bt_close_task)

        mEtSearch.addTextChangedListener(this)

        // The task is closed only after the user confirms; cancelling does nothing.
        mBtCloseTask.setOnClickListener {
            DialogJst.sendConfrimMessage(this,
                    "请确认是否要结束当前上架任务？",
                    object :
                            DialogJst.OnActionListener{
                        override fun onConfirm() {
                            mPresenter.closeTask()
                        }

                        override fun onCancel() {

                        }
                    })
        }
    }
    /**
     * Any type other than 89 or 90 reports the class's simple name.
     */
    override fun pageName(): String {
        val name = when(mType){
            89-> "进仓上架"
            90->"补货上架"
            else -> this.javaClass.simpleName
        }
        return name
    }


    private var isSwitchOldTaskToBin = false

    fun initData(){
        // Read from shared preferences on each creation; when true, onBtnClick opens
        // ErpScatteredToBinActivity whatever the type.
        isSwitchOldTaskToBin = JustSP.get().getBoolean("switch_old_task_to_bin", false)

        mWaveId = intent.getStringExtra("wave_id")
        mType = intent.getIntExtra("type", 90)

        // For any other type the title is left as it was.
        when(mType){
            89-> title = "进仓上架（$mWaveId)"
            90->title = "补货上架（$mWaveId)"
        }

        // A missing wave id reaches the presenter as an empty string.
        mPresenter = ErpToBinSkuListPresenter(this, mWaveId ?: "")
        mPresenter.onCreate()

        mPresenter.loadData()
        mAdapter = ToBinSkuListAdapter(this)
        mAdapter.setOnActionListener(this)

        mRvSkuList.addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray_back)))
        mRvSkuList.layoutManager = LinearLayoutManager(this)
        mRvSkuList.adapter = mAdapter
        mSrlRefresh.setOnRefreshListener{
            mPresenter.loadData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result from a screen started by onBtnClick triggers a reload, whatever its
        // resultCode.
        if(REQUEST_CODE == requestCode){
            mPresenter.loadData()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }

    override fun getContext(): Context  = this

    override fun getActivity(): ErpBaseActivity = this

    /**
     * The callback passed to the dialog finishes this activity.
     */
    override fun showError(message: Any?, level: Int) {
        DialogJst.showError(this, message, level){
            finish()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Each edit sends the trimmed text to the presenter, which answers through onDateFilter.
     */
    override fun afterTextChanged(s: Editable?) {
        mPresenter.filterData(s.toString().trim());
    }

    /**
     * Status 0 means success: the adapter takes the list and the search box is cleared, which
     * fires afterTextChanged with an empty filter. On failure an error shows only when errorMsg is
     * non-empty. The refresh indicator stops in both cases.
     */
    override fun onDateLoaded(list: ArrayList<ToBinSkuListBean>, status: Int, errorMsg: String) {
        if(status == 0){
            mAdapter.updateData(list)
            mEtSearch.setText(null)
        }else{
            if(!StringUtil.isEmpty(errorMsg)) {
                showError(errorMsg, 3)
            }
        }
        mSrlRefresh.finishRefresh()
    }

    override fun onDateFilter(list: ArrayList<ToBinSkuListBean>) {
        mAdapter.updateData(list) }

    /**
     * Called by the presenter once the task is closed: playEnd gets the completion text, then a
     * message dialog finishes this activity.
     */
    override fun closeTask() {
        //当前任务已完成
        playEnd(null, mWaveId + " 已完成")

        DialogJst.sendShowMessage(mBaseActivity as Activity, "任务" + mWaveId + " 已完成" ){
            finish()
        }
    }

    companion object{
        const val REQUEST_CODE = 20001
    }

    /**
     * Without the preference flag, type 89 opens ErpToBinTaskInCountActivity and type 90 opens
     * ErpToBinTaskReplenishActivity.
     */
    override fun onBtnClick(skuListBean: ToBinSkuListBean) {
        val intent = Intent()
        if(isSwitchOldTaskToBin){
            intent.setClass(this, ErpScatteredToBinActivity::class.java)
        }else{
            when(mType){
                89->intent.setClass(this, ErpToBinTaskInCountActivity::class.java)
                90->
                    intent.setClass(this, ErpToBinTaskReplenishActivity::class.java)
            }
        }
        // The wave, type and the tapped row's SkuId and PackId go to the next screen; REQUEST_CODE
        // makes its return reload this list.
        val bundle = Bundle()
        bundle.putString("wave_id", mWaveId);
        bundle.putInt("type", mType)
        bundle.putString("sku_id", skuListBean.SkuId)
        bundle.putString("pack_id", skuListBean.PackId)
        intent.putExtras(bundle)
        startActivityForResult(intent, REQUEST_CODE)
    }
}
