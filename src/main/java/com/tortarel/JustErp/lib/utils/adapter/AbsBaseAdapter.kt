/*
 * Base list adapter that holds the item list, lets subclasses pick a layout per position, and
 * recycles rows through holders stored in each view's tag. getView reuses the holder from
 * convertView when its resId matches the position's layout; otherwise it asks createViewHolder for
 * a new one, then calls showItem to bind the data.
 */
package com.tortarel.JustErp.lib.utils.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

abstract class AbsBaseAdapter<T>(protected val context: Context, data: List<T>) :
    BaseAdapter() {

    private var dataList: List<T>

    init {
        this.dataList = data
    }

    protected fun getData(): List<T> {
        return dataList
    }

    protected fun setData(data: List<T>) {
        this.dataList = data
    }

    protected abstract fun getLayoutId(position: Int): Int

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return dataList[position] as Any
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The view type is the layout id from getLayoutId, which getView compares against the holder's
     * resId to decide on reuse.
     */
    override fun getItemViewType(position: Int): Int {
        return getLayoutId(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder: AbsViewHolder? = null
        if (convertView != null && convertView.tag is AbsViewHolder) {
            holder = convertView.tag as AbsViewHolder
        }
        if (holder == null || holder.resId != getItemViewType(position)) {
            holder = createViewHolder(getItemViewType(position), parent)
        }
        // Binding errors are printed, and the row view is still returned instead of the exception
        // reaching the list.
        try {
            showItem(position, holder)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return holder.view
    }

    protected abstract fun createViewHolder(resId: Int, parent: ViewGroup?): AbsViewHolder

    protected abstract fun showItem(position: Int, holder: AbsViewHolder)

    open class AbsViewHolder  constructor(val view: View, val resId: Int) {
        init {
            setTag()
        }

        // Storing the holder in the view's tag lets getView find it again when the view comes back
        // as convertView.
        private fun setTag() {
            view.tag = this
        }
    }
}
