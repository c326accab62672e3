/*
 * An activity whose window has no title bar and shows a single layout with a product picture, SKU
 * name, id, code, property values, a list, a shortage quantity and cancel/confirm buttons.
 * onCreate requests the window feature and then calls init, which sets the content view and binds
 * each view to a field. Within this class, the fields are only assigned, with no data bound and no
 * listeners set.
 */
package com.tortarel.JustErp.app.mobile.page.order.activity

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R

/**
 * 爆款缺货货位占用调整数量弹窗
 * @property mPic ImageView
 * @property mSkuNameTv TextView
 * @property mSkuIdTv TextView
 * @property mSkuCodeTv TextView
 * @property mPropertiesValueTv TextView
 * @property mRv RecyclerView
 * @property mLackTv TextView
 * @property mCacenlBtn View
 * @property mConfrimBtn View
 */
class HourupDispathQtyActivity : MobileBaseActivity() {
    private lateinit var mPic : ImageView
    private lateinit var mSkuNameTv : TextView
    private lateinit var mSkuIdTv : TextView
    private lateinit var mSkuCodeTv : TextView
    private lateinit var mPropertiesValueTv : TextView
    private lateinit var mRv : RecyclerView
    private lateinit var mLackTv : TextView
    private lateinit var mCacenlBtn : View
    private lateinit var mConfrimBtn : View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView in init; requesting a window feature after content is
        // added throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        init()
    }
    private fun init(){
        // Every findViewById below depends on this layout being set first, and each lateinit field
        // is ready only after this method returns.
        setContentView(R.layout.dialog_hourup_qty_dispatch)
        mPic = findViewById(R.id.product_image)
        mSkuNameTv = findViewById(R.id.name_tv)
        mSkuIdTv = findViewById(R.id.skuid_tv)
        mSkuCodeTv = findViewById(R.id.skucode_tv)
        mPropertiesValueTv = findViewById(R.id.properties_value_tv)
        mRv = findViewById(R.id.rv_bin)
        mLackTv = findViewById(R.id.lack_qty_tv)
        mCacenlBtn = findViewById(R.id.btn_cancel)
        mConfrimBtn = findViewById(R.id.btn_confirm)
    }
}
