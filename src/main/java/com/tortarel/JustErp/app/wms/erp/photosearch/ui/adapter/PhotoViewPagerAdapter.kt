/*
 * Pages through images in a ViewPager, creating one full-width, fit-centered ImageView per string
 * and handing that string to ImageLoaderManager to load into it. setData keeps the caller's list
 * and notifies the pager. Each page view is added to the container when created and removed when
 * destroyed.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.tortarel.JustErp.lib.utils.ImageLoaderManager

class PhotoViewPagerAdapter(private var mCtx: Context) : PagerAdapter() {

    private var mData: ArrayList<String>? = null

    fun setData(list: ArrayList<String>) {
        mData = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mData?.size ?: 0
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself, so identity is the match test.
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val name = mData?.get(position) ?: ""
        val itemView = ImageView(mCtx)
        itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        itemView.scaleType = ImageView.ScaleType.FIT_CENTER
        container.addView(itemView)
        ImageLoaderManager.loadImage(
            mCtx, name, itemView
        )
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
