/*
 * Drives the category, virtual category and brand filter fields of a SKU search page. initView
 * must run first to wire the click listeners and cache the three fields. onClick then opens a
 * picker activity for the tapped field, passing the server path and method it should query, and
 * onActivityResult writes the picked value back. getSearchWhere reads the current values for the
 * search and reset clears them. The activity is held weakly so this helper does not keep it alive.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.presenters

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.skulist.SkuCategoryActivity
import com.tortarel.JustErp.app.mobile.page.skulist.SkuPropertyActivity

import java.lang.ref.WeakReference

import net.jaltador.small.Small

/**
 *@description: 筛选条件获取的通用类
 */
class SkuPresent<T : Activity>(private val activity: WeakReference<T>) {
    private var etGoodsType: TextView? = null
    private var mEtBrand: EditText? = null

    //虚拟分类
    private var mEtVcName: EditText? = null

    /**
     * Request codes for the pickers. onActivityResult matches them against the reqCode extra of
     * the returned intent.
     */
    companion object {
        const val GOODSTYPE = 10;          //分类类别
        const val VIRTUAL = 11;            //虚拟分类类别
        const val BRAND = 12             // 品牌类别
    }

    interface ISearchCallback {
        fun initSearchCondition(
            skuid: String?,
            skuname: String?,
            kuangid: String?,
            color: String?,
            supplier: String?,
            brand: String?,
            vc_name: String?,
            goodsType: String? = "",
            supplierStyle: String?,
            supplierSku: String?,
            skuStatusList: MutableList<Int>?,
            createdMin: String?,
            createdMax: String?,
            modifiedMin: String?,
            modifiedMax: String?
        )
    }

    /**
     * 初始化页面
     */
    fun initView(view: View, onClick: View.OnClickListener? = null) {
        view.findViewById<View>(R.id.iv_goodsType).setOnClickListener(onClick)
        view.findViewById<View>(R.id.iv_virtual).setOnClickListener(onClick)
        view.findViewById<View>(R.id.iv_brand).setOnClickListener(onClick)

        etGoodsType = view.findViewById(R.id.skulist_input_goodsType)
        // The category text field is clickable as well, so tapping it opens the same picker as its
        // icon.
        etGoodsType?.setOnClickListener(onClick)

        mEtBrand = view.findViewById(R.id.skulist_input_brand)
        mEtVcName = view.findViewById(R.id.skulist_input_vc_name)
    }

    /**
     * 初始化数据
     */
    fun initData(goodType: String?, brand: String?, vcName: String?) {
        etGoodsType?.text = goodType
        mEtBrand?.setText(brand)
        mEtVcName?.setText(vcName)
    }

    /**
     * 选择类型
     */
    fun onClick(id: Int): Boolean {
        // The target defaults to SkuPropertyActivity, and only the category branch switches the
        // class. The application context is used as a fallback if the activity has been collected.
        val intent: Intent = Intent(activity.get() ?: Small.getContext(), SkuPropertyActivity::class.java)
        var code: Int = -1
        when (id) {

            //分类
            R.id.iv_goodsType, R.id.skulist_input_goodsType -> {
                // Category uses its own picker activity but the same extra keys as the other two
                // pickers.
                intent.setClass(activity.get()
                    ?: Small.getContext(), SkuCategoryActivity::class.java).putExtra("title", "选择商品分类").putExtra("searchHint", "输入商品分类").putExtra("path", "/mobile/service/scm/category.aspx")
                    .putExtra("method", "GetCategories")
                code = GOODSTYPE
            }

            //虚拟分类
            R.id.iv_virtual -> {
                intent.putExtra("title", "选择虚拟分类").putExtra("searchHint", "输入虚拟分类").putExtra("path", "/mobile/service/scm/virtualcategory.aspx").putExtra("method", "GetVirtualCategories")
                code = VIRTUAL
            }

            //品牌
            R.id.iv_brand -> {
                intent.putExtra("title", "选择品牌").putExtra("searchHint", "输入品牌").putExtra("path", "/mobile/service/scm/brand.aspx").putExtra("method", "GetBrands")
                code = BRAND
            }

            else -> return false
        }
        // If the activity is gone no picker starts, but true is still returned because the id was
        // recognised.
        activity.get()?.startActivityForResult(intent, code)
        return true
    }

    /**
     * 回调返回数据
     */
    fun onActivityResult(intent: Intent?) {
        // The code is read from the reqCode extra inside the returned intent, not from a
        // request-code parameter. A null intent yields an empty value and matches no branch.
        var res = intent?.getStringExtra("where") ?: ""
        val requestCode = intent?.getIntExtra("reqCode", -1)
        when (requestCode) {
            VIRTUAL -> mEtVcName?.setText(res)
            BRAND -> mEtBrand?.setText(res)
            GOODSTYPE -> {
                // The category result is expected as "name,id". For example, "Shoes,12" shows
                // Shoes in the field and stores 12 in contentDescription for the search.
                val s = res.split(",")
                etGoodsType?.text = s[0]
                etGoodsType?.contentDescription = s[1]
            }
        }
    }

    /**
     * 获取搜索条件
     */
    fun getSearchWhere(): Array<String> {
        // The order is category id, brand, virtual category. The category entry comes from
        // contentDescription, not from the visible name.
        return arrayOf((etGoodsType?.contentDescription ?: "").toString(), mEtBrand?.text.toString(), mEtVcName?.text.toString())
    }

    /**
     * Clears both the shown category name and its hidden id so that no stale id reaches
     * getSearchWhere.
     */
    fun reset() {
        etGoodsType?.text = ""
        etGoodsType?.contentDescription = ""
        mEtBrand?.setText("")
        mEtVcName?.setText("")
    }
}
