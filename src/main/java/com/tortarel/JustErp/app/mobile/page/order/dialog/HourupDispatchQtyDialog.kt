/*
 * A modal dialog that lets the user split one SKU's pick quantity across several bin rows and then
 * returns the chosen bins through OnQtyDispatchListener. The constructor sets the layout and
 * window size, and onCreate binds the header views, builds the row adapter and calls refreshUI
 * once. Each row changes its item's pickQty through the plus and minus buttons or by typing, and
 * every value is capped by getMaxSendQty. All paths change the caller's binInfos list and its
 * items in place. Confirm passes on only the bins with a positive pickQty.
 */
package com.tortarel.JustErp.app.mobile.page.order.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.model.HourupPickItem
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.ImageLoaderManager

/**
 * @description: 出货弹框
 */
class HourupDispatchQtyDialog constructor(var mCtx:Context, var skuInfo:HourupPickItem, var binInfos:MutableList<HourupPickItem.BinQtysEntity>, var listenr:OnQtyDispatchListener) : Dialog(mCtx), View.OnClickListener {


  private lateinit var mPicIv: ImageView
  private lateinit var mSkuNameTv: TextView
  private lateinit var mSkuIdTv: TextView
  private lateinit var mSkuCodeTv: TextView
  private lateinit var mPropertiesValueTv: TextView
  private lateinit var mRv: RecyclerView
  private lateinit var mLackTv: TextView
  private lateinit var mCancelBtn: View
  private lateinit var mConfrimBtn: View

  /**
   * Created in initAdapter, which runs from onCreate, so refreshUI must not be called before the
   * dialog has been created.
   */
  private lateinit var mAdapter: BaseRecyclerAdapter<HourupPickItem.BinQtysEntity>

  init {
    setContentView(R.layout.dialog_hourup_qty_dispatch)
    val window = window
    if (window != null) {
      window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      val layoutParams = window.attributes
      // The screen width is divided before it is multiplied, so the result loses the remainder: a
      // width of 1085 gives 108 * 9 = 972.
      layoutParams.width = ScreenUtil.getInstance(context).screenWidth / 10 * 9
      layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
    }
    // Swallow the back key so the dialog can't be dismissed with it
    setOnKeyListener { dialog, keyCode, event -> event != null && event.keyCode == KeyEvent.KEYCODE_BACK }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The views can only be looked up after the content view has been set, which the init block
    // does at construction time.
    init()
  }

  private fun init() {
    mPicIv = findViewById<ImageView>(R.id.product_image)
    mSkuNameTv = findViewById<TextView>(R.id.name_tv)
    mSkuIdTv = findViewById<TextView>(R.id.skuid_tv)
    mSkuCodeTv = findViewById<TextView>(R.id.skucode_tv)
    mPropertiesValueTv = findViewById<TextView>(R.id.properties_value_tv)
    mRv = findViewById<RecyclerView>(R.id.rv_bin)
    mLackTv = findViewById<TextView>(R.id.lack_qty_tv)
    mCancelBtn = findViewById<View>(R.id.btn_cancel)
    mConfrimBtn = findViewById<View>(R.id.btn_confirm)

    mConfrimBtn.setOnClickListener(this)
    mCancelBtn.setOnClickListener(this)
    ImageLoaderManager.loadCornorImage(mCtx, skuInfo.url, mPicIv)
    mSkuNameTv.text = skuInfo.skuName
    mSkuIdTv.text = "商品编码：" + StringUtil.getSafeString(skuInfo.skuId)
    mSkuCodeTv.text = "国标码：" + StringUtil.getSafeString(skuInfo.skuCode)
    mPropertiesValueTv.text = StringUtil.getSafeString(skuInfo.properties)
    initAdapter()
    initData()
  }

  private fun initAdapter() {
    mAdapter = object : BaseRecyclerAdapter<HourupPickItem.BinQtysEntity>(mCtx, R.layout.adapter_o2o_qty_dispatch) {
      override fun bindData(holder: RecyclerViewHolder, position: Int, binItem: HourupPickItem.BinQtysEntity) {
        holder.setText(R.id.bin_tv, binItem.bin)
        holder.setText(R.id.bin_stock_tv, binItem.qty.toString())
        holder.setText(R.id.batch_id_tv, "生产批次：" + binItem.batchId)
        holder.setVisibility(R.id.batch_id_tv, if (StringUtil.isEmpty(binItem.batchId)) View.GONE else View.VISIBLE)
        holder.setText(R.id.batch_produce_date, "生产日期：" + binItem.producedDate)
        holder.setVisibility(R.id.batch_produce_date, if (StringUtil.isEmpty(binItem.producedDate)) View.GONE else View.VISIBLE)
        holder.setText(R.id.batch_expiration_date, "有效期至：" + binItem.expirationDate)
        holder.setVisibility(R.id.batch_expiration_date, if (StringUtil.isEmpty(binItem.expirationDate)) View.GONE else View.VISIBLE)
        holder.setText(R.id.lack_et, binItem.pickQty.toString())

        holder.setOnClickListener(R.id.btn_min, View.OnClickListener { minusOne(position, binItem) })
        holder.setOnClickListener(R.id.btn_plus, View.OnClickListener { plusOne(position, binItem) })

        var editText = holder.getView(R.id.send_et) as EditText
        var outTextWatcher: TextWatcher? = null
        // A recycled row keeps its watcher in a tag, so each EditText gets only one watcher
        // however often it is bound.
        if (editText.getTag(R.id.send_et) != null && editText.getTag(R.id.send_et) is TextWatcher) {
          outTextWatcher = editText.getTag(R.id.send_et) as TextWatcher
        } else {
          outTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
              // Position and item are read from the tags when the text changes, not captured in
              // the closure, so a recycled view always edits the row it is bound to now.
              val position = editText.getTag(R.id.bin_tv) as Int
              val binItem = editText.getTag(R.id.bin_stock_tv) as HourupPickItem.BinQtysEntity
              DebugLog.d("HourupDispatchQtyDialog-afterTextChanged", "${position} / afterTextChanged")
              val inputCount: Int = StringUtil.toInt(s.toString())
              val maxQty: Int = getMaxSendQty(binItem)
              // The typed value is clamped to the range from 0 to the cap. For example, with a cap
              // of 4, typing 7 stores 4 and typing 0 or less stores 0.
              if (inputCount > maxQty) {
                binItem.pickQty = getMaxSendQty(binItem)
              } else {
                if (inputCount <= 0) {
                  binItem.pickQty = 0
                } else {
                  binItem.pickQty = inputCount
                }
              }
              // The watcher is detached while the clamped value is written back, because setText
              // would otherwise fire afterTextChanged again.
              editText.removeTextChangedListener(this)
              editText.setText(binItem.pickQty.toString())
              editText.setSelection(editText.getText().toString().length)
              editText.addTextChangedListener(this)
              // This path does not call refreshUI, so the lack count stays as it was until the
              // next plus or minus press.
              binInfos[position] = binItem
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
          }
        }
        editText.setTag(R.id.send_et, outTextWatcher)
        editText.setTag(R.id.bin_tv, position)
        editText.setTag(R.id.bin_stock_tv, binItem)
        // Binding writes the stored value with the watcher detached, so filling a row does not run
        // the clamp or write back to binInfos.
        editText.removeTextChangedListener(outTextWatcher)
        editText.setText(binItem.pickQty.toString())
        editText.setSelection(editText.getText().toString().length)
        editText.addTextChangedListener(outTextWatcher)
      }
    }
    mRv = findViewById<RecyclerView>(R.id.rv_bin)
    mRv.layoutManager = LinearLayoutManager(mCtx)
    mRv.adapter = mAdapter
  }

  internal fun plusOne(position: Int, item: HourupPickItem.BinQtysEntity) {
    // Plus stops at the cap, which depends on the quantities already given to the other bins.
    if (item.pickQty < getMaxSendQty(item)) {
      item.pickQty++
      binInfos[position] = item
      refreshUI()
    }
  }

  internal fun minusOne(position: Int, item: HourupPickItem.BinQtysEntity) {
    // Minus never takes a row below 0.
    if (item.pickQty > 0) {
      item.pickQty--
      binInfos[position] = item
      refreshUI()
    }
  }

  /**
   * 计算最大可配货的数量 用于控制input
   */
  internal fun getMaxSendQty(realInfo: HourupPickItem.BinQtysEntity): Int {
    // The cap is localWaitPick minus the pickQty of every other bin, found with
    // BinQtysEntity.equals. For example, with localWaitPick 10 and other bins holding 5 and 2, the
    // cap is 3. It is floored at 0 if the other bins already exceed the total.
    val maxQty: Int = skuInfo.localWaitPick
    var otherQty = 0
    binInfos.forEach {
      if (!HourupPickItem.BinQtysEntity.equals(realInfo, it)) {
        otherQty = otherQty + it.pickQty
      }
    }
   return Math.max((maxQty - otherQty), 0)
  }

  private fun refreshUI() {
    mLackTv.text = caclLackQty().toString()
    // This runs after every plus or minus change and once at start, so the adapter is handed the
    // current binInfos values.
    mAdapter.clearAndAddList(binInfos)
  }

  /**
   * 计算剩余配货数量
   */
  private fun caclLackQty(): Int {
    // Unlike getMaxSendQty, this uses skuInfo.qty as the total. For example, with a qty of 8 and
    // picks of 3 and 2, it shows 3, and it never shows less than 0.
    val maxQty: Int = skuInfo.qty
    var packQty = 0;
    binInfos.forEach {
      packQty = packQty + it.pickQty;
    }
    return Math.max((maxQty - packQty), 0);
  }

  private fun initData() {
    refreshUI()
  }

  override fun onClick(v: View) {
    if (v === mCancelBtn) {
      dismiss()

    } else if (v === mConfrimBtn) {
      // The items in the result are the same objects held in binInfos, filtered to those with
      // pickQty > 0. If nothing was picked, the listener gets an empty list, and the dialog closes
      // in either case.
      val list = ArrayList<HourupPickItem.BinQtysEntity>()
      val selectList = ArrayList<HourupPickItem.BinQtysEntity>()
      binInfos.forEach {
        if(it.pickQty>0){
          selectList.add(it)
        }
      }
      list.addAll(selectList)
      listenr.onQtyDispatch(list)
      dismiss();

    }
  }

  /**
   * Called only from confirm, never from cancel, so a cancelled dialog reports nothing even though
   * it may already have changed pickQty values in place.
   */
  interface OnQtyDispatchListener {
    fun onQtyDispatch(binInfos: List<HourupPickItem.BinQtysEntity>)
  }
}
