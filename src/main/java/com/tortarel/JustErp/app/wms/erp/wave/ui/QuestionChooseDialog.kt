/*
 * Shows a centred dialog with a spinner of question types and hands the chosen type back through
 * OnActionListener. A placeholder is put in front of the given list, so picking nothing yields an
 * empty string. Cancel closes the dialog without calling the listener.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil

class QuestionChooseDialog(context: Context, var list:MutableList<String>, var listener:OnActionListener) :Dialog(context),View.OnClickListener{

    private lateinit var spinner:Spinner
    private lateinit var mConfirmBtn:View
    private lateinit var mCancelBtn:View
    /**
     * Holds the current spinner choice and stays empty while the placeholder is selected.
     */
    private var mType :String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pick_wave_question_choose)
        setCanceledOnTouchOutside(false)
        val window = window
        if (null != window) {
            window.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        }
        var lp: WindowManager.LayoutParams? = null
        if (null != window) {
            lp = window.attributes
        }
        if (lp != null) {
            // The width is four fifths of the screen width, with integer division done first, e.g.
            // 1080 / 5 * 4 = 864.
            lp.width = (ScreenUtil.getInstance(context).screenWidth / 5) * 4
        }
        if (lp != null) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT //设置窗口高度为包裹内容
        }
        window?.attributes = lp
        window?.setGravity(Gravity.CENTER)  //设置窗口居中
        spinner = findViewById(R.id.spinner)
        mConfirmBtn = findViewById(R.id.btn_confirm)
        mCancelBtn = findViewById(R.id.btn_cancel)

        mConfirmBtn.setOnClickListener(this)
        mCancelBtn.setOnClickListener(this)
        initSpinner()
    }

    private fun initSpinner(){
        // This changes the caller's list in place, so the placeholder takes position 0 and each
        // real type moves up one position.
        list.add(0,"请选择异常类型")
        val adapter= ArrayAdapter(context, R.layout.adapter_spinner_item_layout, list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        spinner.onItemSelectedListener =object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, child: View, position: Int, id: Long) {
                // Because of the placeholder, position 0 maps to an empty string and position n
                // maps to the n-th item of the original list.
                if(position == 0){
                    mType = ""
                }else{
                    mType = list[position]

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                mType = ""
            }
        }
    }

    override fun onClick(v: View?) {
        if(v ==mConfirmBtn){
            // The listener is called even when no type was chosen, in which case it receives an
            // empty string.
            listener.onChoosed(mType)
            dismiss()

        }else if(v ==mCancelBtn){
            dismiss()

        }
    }


    interface OnActionListener{
        fun onChoosed(expType:String)
    }


}
