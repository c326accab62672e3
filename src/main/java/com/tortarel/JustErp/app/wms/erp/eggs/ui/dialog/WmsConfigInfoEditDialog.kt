/*
 * Shows one text value in a dialog, either as an editable field or as a read-only scrollable
 * label, chosen by isEdit at construction. onCreate inflates the layout, then initView binds the
 * views, wires the close and save clicks and sizes the content box, and initData puts the same
 * text into both the editor and the label. Saving reports the edited text through EditCallback
 * only in edit mode, and both buttons dismiss the dialog.
 */
package com.tortarel.JustErp.app.wms.erp.eggs.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.utils.DisplayUtil
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil

class WmsConfigInfoEditDialog(
    val mContext: Context,
    val mData: String?,
    val isEdit: Boolean,
    val mEtCallback: EditCallback?
) : Dialog(mContext), View.OnClickListener {
    // 编辑
    private lateinit var mEtContext: EditText
    private lateinit var mTvSave: TextView

    // 显示
    private lateinit var mTvContext: TextView
    private lateinit var mSvContext: ScrollView


    private lateinit var mIvClose: ImageView // 关闭

    /**
     * Height cap computed once at construction: screen height minus 200dp in pixels, e.g. a 2000px
     * screen at density 3 gives 2000 - 600 = 1400px.
     */
    private val mMaxHeight: Int =
        ScreenUtil.getInstance(mContext).screenHeight - DisplayUtil.dip2px(mContext, 200f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wms_config_edit)
        initView()
        initData()
    }

    private fun initView() {
        mEtContext = this.findViewById(R.id.et_modify)
        mTvContext = this.findViewById(R.id.tv_view)
        mIvClose = this.findViewById(R.id.iv_close)
        mTvSave = this.findViewById(R.id.tv_save)
        mSvContext = this.findViewById(R.id.sv_context)

        mIvClose.setOnClickListener(this)
        mTvSave.setOnClickListener(this)

        mEtContext.visibility = if (isEdit) View.VISIBLE else View.GONE
        mSvContext.visibility = if (isEdit) View.GONE else View.VISIBLE

        val mLlContent = this.findViewById<LinearLayout>(R.id.ll_content)
        // Width is fixed at four fifths of the screen, e.g. 1080px gives 864px; multiplying before
        // dividing keeps the integer truncation to a single step.
        mLlContent.layoutParams.width = ScreenUtil.getInstance(mContext).screenWidth * 4 / 5
        // Cap the content height once it has been laid out
        mLlContent.post {
            // Height is still zero before the first layout pass, hence the posted check; content
            // shorter than the cap keeps its own height.
            if (mLlContent.height > mMaxHeight) {
                mLlContent.layoutParams.height = mMaxHeight
                mLlContent.layoutParams
                // Changing layoutParams alone does not re-measure the view; this applies the new
                // height.
                mLlContent.requestLayout()
            }
        }
    }

    private fun initData() {
        mEtContext.setText(mData)
        mTvContext.text = mData
    }

    override fun onClick(v: View?) {

        // Views are matched by identity against the two bound in initView; clicks from any other
        // view do nothing.
        if (v == mIvClose) {
            dismiss()
        } else if (v == mTvSave) {
            // In view-only mode save just closes, so the callback never receives the unchanged
            // text.
            if (isEdit) {
                mEtCallback?.onEdit(mEtContext.text.toString())
            }
            dismiss()
        }
    }

    interface EditCallback {
        fun onEdit(data: String)
    }
}
