/*
 * Provides shared Android helpers for fragments that handle scanned input. It flashes a view's
 * background, posts delayed focus and text changes to EditText fields through a main-looper
 * Handler, and cuts scanned strings at "---" markers (printer suffixes, carry-code prefixes,
 * wave-type prefixes). It also shows a single loading dialog and error or toast messages through
 * DialogJst. The loading dialog lives in prosDialog: showProcessDialog replaces it and stopLoading
 * clears it, so each start call should be paired with a stop call. Most helpers return early when
 * the fragment has no activity.
 */
package com.tortarel.JustErp.app

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.BaseFragment
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.utils.MyLog
import java.util.Locale

open class MobileBaseFragment : BaseFragment() {
    /**
     * Holds at most one loading dialog. showProcessDialog replaces it, and stopLoading nulls it
     * only when it is showing.
     */
    private var prosDialog: Dialog? = null
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    protected var UI_HANDLER = Handler(Looper.getMainLooper())
    protected fun startBackgroundFlashAnimation(
        view: View,
        resId: Int,
        repeatCount: Int? = 1
    ) {
        if(activity == null){
            return
        }
        // ObjectAnimator.ofArgb needs API 21, so on older devices this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val colorFrom = requireActivity().resources.getColor(R.color.white)
            val colorTo = requireActivity().resources.getColor(R.color.fluorescent_green)
            // The colour goes white, then green, then white. With REVERSE mode and repeatCount 1
            // that cycle plays twice at 500 ms each, about one second in total.
            val colorAnimation = ObjectAnimator.ofArgb(
                view,
                "backgroundColor",
                colorFrom,
                colorTo,
                colorFrom
            )
            colorAnimation.duration = 500 // milliseconds
            colorAnimation.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // Puts back the resource background at start and end. While the animator runs
                    // it overrides the colour, and at the end resId is restored.
                    view.setBackgroundResource(resId)
                }

                override fun onAnimationEnd(animator: Animator) {
                    view.setBackgroundResource(resId)
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            // A null repeat count falls back to 1, the same as the default.
            colorAnimation.repeatCount = repeatCount ?: 1
            colorAnimation.repeatMode = ValueAnimator.REVERSE
            colorAnimation.start()
        }
    }
    /**
     * 向handler中post一个任务 修改EditText的文字
     * @param txt
     * @param delay
     */
    open fun setFocusAndSetText(currentEditText: EditText?, txt: String?, delay: Long) {
        if (currentEditText == null) return
        // Shows txt at once, then after delay ms focuses the field and clears it. A scanned value
        // therefore stays visible for the delay only.
        try {
            currentEditText.setText(txt)
            UI_HANDLER.postDelayed({
                try {
                    currentEditText.requestFocus()
                    currentEditText.setText("")
                } catch (e: Exception) {
                    MyLog.d("e", e)
                }
            }, delay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    protected open fun setErrorInfo(info: String?) {
        if(activity != null){
            DialogJst.showError(requireActivity(), info, 3)
        }
    }
    open fun setFocusAndText(currentEditText: EditText?, txt: String?, delay: Long) {
        if (currentEditText == null) return
        try {
            // Unlike setFocusAndSetText, nothing changes until the delay ends; then focus and txt
            // are applied together.
            UI_HANDLER.postDelayed({
                try {
                    currentEditText.requestFocus()
                    currentEditText.setText(txt)
                } catch (e: Exception) {
                    MyLog.d("e", e)
                }
            }, delay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 清空 EditText 的文字
     * @param txt
     */
    open fun setFocusAndSetText(currentEditText: EditText?, txt: String?) {
        // This overload ignores txt and only clears the field.
        currentEditText?.setText("")
    }
    /**
     * 让EditText获得焦点
     */
    open fun setFocus(currentEditText: EditText?) {
        currentEditText?.requestFocus()
    }
    /**
     * 获得打印
     * @param value
     * @return
     */
    open fun getPrint(value: String): String {
        // Splits on "---" and keeps the last segment containing "printer" in any case, then
        // returns value from that segment's first occurrence. For example, "W1---Printer01" gives
        // "Printer01". With no match, print stays "", so indexOf returns 0 and the whole value
        // comes back.
        var result = ""
        try {
            val snList: MutableList<String> = ArrayList()
            snList.addAll(value.split("---").toTypedArray())
            var print = ""
            for (sn in snList) {
                if (sn.lowercase(Locale.getDefault()).contains("printer")) {
                    print = sn
                }
            }
            result = value.substring(value.indexOf(print))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Cuts value at the first "---printer" or, failing that, "---waveprinter", matched without
     * regard to case, then strips trailing dashes. For example, "W123----printer5" gives "W123-",
     * which becomes "W123". Input with neither suffix is only stripped of trailing dashes.
     */
    open fun getWaveSpecialCode(value: String): String {
        var result = ""
        try {
            var code = value
            if (value.lowercase(Locale.getDefault()).contains(SUFFIX_PRINTER)) {
                val index = value.lowercase(Locale.getDefault()).indexOf(
                    SUFFIX_PRINTER
                )
                code = value.substring(0, index)
            } else if (value.lowercase(Locale.getDefault()).contains(SUFFIX_WAVEPRINTER)) {
                val index = value.lowercase(Locale.getDefault()).indexOf(
                    SUFFIX_WAVEPRINTER
                )
                code = value.substring(0, index)
            }

            // 去掉结尾的-
            while (code.endsWith("-"))
            {
                code = code.substring(0, code.length - 1)
            }
            result = code
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return if (!StringUtil.isEmpty(result)) result else ""
    }

    open fun IsCarryCode(code: String?): Boolean {
        if (code == null) return false
        // The length check makes a bare "C---" false; "C---X" is true.
        return if (code.length <= 4) false else code.startsWith("c---") || code.startsWith("C---")
    }
    open fun getWaveTypeCode(input: String): String {
        var input = input
        // For example, "S---123-P1" has barCode "123-P1" and printCode "123", so the result is
        // "S---123". Other prefixes come back unchanged.
        if (input.startsWith("S---") || input.startsWith("R---") || input.startsWith("J---")) {
            val barCode = input.substring(4)
            var printCode = barCode
            if (barCode.contains("-")) {
                printCode = barCode.substring(0, barCode.indexOf("-"))
            }
            input = input.substring(0, 4) + printCode //只返回 分 单号 带当打印机 编码
        }
        return input
    }

    /**
     * Only uppercase "C---" is found, anywhere in input. For example, "X---C---456-P" gives
     * "C---456-P", then "456-P", then "456". With no match the result is "". Each step is printed
     * to stdout.
     */
    open fun getCarryCode(input: String): String {
        var scanCode = ""
        if (input.contains("C---")) {
            scanCode = input.substring(input.indexOf("C---"))
            println(scanCode)
            scanCode = scanCode.substring(4)
            println(scanCode)
            if (scanCode.contains("-")) {
                scanCode = scanCode.substring(0, scanCode.indexOf("-"))
                println(scanCode)
            }
        }
        return scanCode
    }

    open fun startLoading() {
        // Runs on the activity's UI thread; if the activity is null, nothing is shown.
        getActivity()?.runOnUiThread(Runnable { showProcessDialog(false) })
    }
    open fun startLoading(cancelOutside: Boolean) {
        getActivity()?.runOnUiThread(Runnable { showProcessDialog(cancelOutside) })
    }
    open fun showProcessDialog(cancelOnOutside: Boolean) {
        if(activity == null){
            return
        }
        try {
            // Dismisses the previous dialog before replacing it, so only one loading dialog is
            // referenced.
            prosDialog?.dismiss()
            prosDialog  = DialogJst.createLoadingDialog(activity)
            prosDialog?.setCanceledOnTouchOutside(cancelOnOutside)
            prosDialog?.setCancelable(true)
            prosDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    open fun startLoading2() {
        startLoading(true)
    }
    open fun stopLoading() {
        try {
            // Dismisses and clears only a dialog that is showing; a dialog that is not showing
            // keeps its reference.
            if (prosDialog != null && prosDialog?.isShowing != null && prosDialog?.isShowing as Boolean) {
                prosDialog?.dismiss()
                prosDialog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun showToast(message: Int) {
        // Negative resource ids are ignored. The toast variants differ only in the last argument
        // passed to DialogJst.showError.
        if (message < 0) return
        if(activity != null){
            DialogJst.showError(requireActivity(), getString(message), 1)
        }
    }
    open fun showToast(message: String?) {
        if(activity != null){
            DialogJst.showError(requireActivity(), message, 1)
        }
    }

    open fun showLongToast(message: Int) {
        if (message < 0) return
        if(activity != null){
            DialogJst.showError(requireActivity(), getString(message), 8)
        }
    }
    open fun showLongToast(message: String?) {
        if(activity != null){
            DialogJst.showError(requireActivity(), message, 8)
        }
    }
    companion object {
        /**
         * Matched against lowercased input, so both suffixes must stay lowercase.
         */
        const val SUFFIX_PRINTER = "---printer"
        const val SUFFIX_WAVEPRINTER = "---waveprinter"
    }
}
