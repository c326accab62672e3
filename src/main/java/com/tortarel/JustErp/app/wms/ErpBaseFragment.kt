/*
 * Base fragment with helpers shared by warehouse screens. It resets and refocuses input fields
 * after a delay, parses dash-separated scanned codes, manages one loading dialog and shows
 * messages through DialogJst. Focus helpers post to a main-looper Handler, so their changes run on
 * the UI thread after the delay. The loading dialog lives in one field: showing a new one
 * dismisses the old one, and stopLoading clears it.
 */
package com.tortarel.JustErp.app.wms

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.EditText

import androidx.annotation.StringRes

import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.BaseFragment
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.utils.MyLog

import java.util.ArrayList
import java.util.Locale

open class ErpBaseFragment : BaseFragment()
{


    /**
     * At most one loading dialog is tracked. showProcessDialog replaces it and stopLoading clears
     * it.
     */
    private var prosDialog: Dialog? = null
    private val UI_HANDLER = Handler(Looper.getMainLooper())


    /**
     * set error message
     *
     * @param info the message
     */
    protected open fun setErrorInfo(info: String?)
    {
        DialogJst.showError(activity, info, 3)
    }

    /**
     * 重置编辑框的值
     */
    open fun setFocusAndSetText(currentEditText: EditText?, txt: String?, delay: Long)
    {
        if (currentEditText == null) return
        try
        {
            // The text appears at once. After the delay the field is focused and emptied.
            currentEditText.setText(txt)
            // Errors inside the delayed block are only logged, because the block runs after the
            // outer try has finished.
            UI_HANDLER.postDelayed({
                try
                {
                    currentEditText.requestFocus()
                    currentEditText.setText("")
                }
                catch (e: Exception)
                {
                    MyLog.d("e", e)
                }
            }, delay)
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * 重置编辑框的值
     */
    open fun setFocusAndText(currentEditText: EditText?, txt: String?, delay: Long)
    {
        if (currentEditText == null) return
        try
        {
            // Unlike setFocusAndSetText, nothing changes until the delay passes; then the field
            // gets focus and txt.
            UI_HANDLER.postDelayed({
                try
                {
                    currentEditText.requestFocus()
                    currentEditText.setText(txt)
                }
                catch (e: Exception)
                {
                    MyLog.d("e", e)
                }
            }, delay)
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    open fun setFocusAndSetText(currentEditText: EditText?, txt: String?)
    {
        // A delay of 0 still posts the block, so the focus and clear run on a later main-loop
        // pass, not during this call.
        setFocusAndSetText(currentEditText, txt, 0)
    }

    open fun setFocus(currentEditText: EditText?)
    {
        currentEditText?.requestFocus()
    }


    /**
     * Returns the text starting at the last "---" segment that contains "printer" in any case.
     * Example: "W123---printer1" gives "printer1". If no segment matches, the whole value is
     * returned. Any exception gives "".
     */
    open fun getPrint(value: String): String
    {
        try
        {
            val strs: MutableList<String> = ArrayList()
            strs.addAll(value.split("---"))
            var printer = "";

            for (str in strs)
            {
                if (str.lowercase(Locale.getDefault()).contains("printer")) printer = str
            }

            return value.substring(value.indexOf(printer))
        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
        }

        return ""
    }

    /**
     * Cuts at the first "---printer" (any case), which is checked before "---waveprinter", and
     * then strips trailing dashes. Example: "W88---Printer01" gives "W88". Any exception gives "".
     */
    open fun getWaveSpecialCode(value: String): String = try
    {
        var mValue = value;

        if (mValue.lowercase(Locale.getDefault()).contains("---printer"))
        {
            mValue = mValue.substring(
                0, mValue.lowercase(Locale.getDefault())
                    .indexOf("---printer")
            )
        }
        else if (mValue.lowercase(Locale.getDefault()).contains("---waveprinter"))
        {
            mValue = mValue.substring(
                0, mValue.lowercase(Locale.getDefault())
                    .indexOf("---waveprinter")
            )
        }

        // Dashes left before the marker are removed one at a time, so "A-----printer" also gives
        // "A".
        while (mValue.endsWith("-"))
        {
            mValue = mValue.substring(0, mValue.length - 1)
        }

        mValue
    }
    catch (ex: Exception)
    {
        ex.printStackTrace()
        ""
    }.run {
        if (!StringUtil.isEmpty(this)) this else ""
    }


    open fun IsCarryCode(code: String?): Boolean
    {
        // True only for codes longer than four characters that start with "c---" or "C---", so a
        // bare prefix does not count.
        return code != null && code.length > 4 && (code.startsWith("c---") || code.startsWith("C---"))
    }

    /**
     * 获取波次类型及波次编号(不含批次)
     *
     */
    open fun getWaveTypeCode(input: String): String
    {

        var code = input
        // Keeps the four-character prefix and the number up to the next dash, dropping the batch.
        // Example: "S---123-4" gives "S---123". Any other input is returned unchanged.
        if (code.startsWith("S---") || code.startsWith("R---") || code.startsWith("J---"))
        {
            var real = code.substring(4)
            if (real.contains("-"))
                real = real.substring(0, real.indexOf("-"))
            code = code.substring(0, 4) + real
        }

        return code
    }


    /**
     * 获取承运商的code
     */
    open fun getCarryCode(input: String): String
    {

        var code = ""
        // Only uppercase "C---" is searched, at its first occurrence anywhere. Example:
        // "X---C---77-9" gives "77". If the marker is absent, the result is "".
        if (input.contains("C---"))
        {
            code = input.substring(input.indexOf("C---"))
            println(code)
            code = code.substring(4)
            println(code)
            if (code.contains("-"))
            {
                code = code.substring(0, code.indexOf("-"))
                println(code)
            }
        }


        return code
    }

    open fun startLoading()
    {
        // Dialogs must be shown on the UI thread. Nothing happens if the fragment has no activity.
        activity?.runOnUiThread { showProcessDialog(false) }
    }

    open fun startLoading(cancelOutside: Boolean)
    {
        activity?.runOnUiThread { showProcessDialog(cancelOutside) }
    }

    open fun showProcessDialog(cancelOnOutside: Boolean)
    {
        try
        {
            // Any earlier dialog is dismissed first, so repeated calls leave only one on screen.
            prosDialog?.dismiss()
            prosDialog = DialogJst.createLoadingDialog(activity)
            prosDialog?.setCanceledOnTouchOutside(cancelOnOutside)
            // The back key can always cancel it; only cancelling by an outside touch depends on
            // the argument.
            prosDialog?.setCancelable(true)
            prosDialog?.show()
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    open fun startLoading2()
    {
        startLoading(true)
    }

    open fun stopLoading()
    {
        try
        {
            prosDialog?.run {
                // A dialog that is already hidden stays referenced, and the next showProcessDialog
                // dismisses it.
                if (isShowing)
                {
                    dismiss()
                    prosDialog = null
                }
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    open fun showToast(
        @StringRes message: Int
    )
    {
        // Negative ids are ignored; other ids are resolved with getString.
        if (message >= 0)
            DialogJst.showError(activity, getString(message), 1)
    }

    open fun showToast(message: String?)
    {
        DialogJst.showError(activity, message, 1)
    }

    open fun showLongToast(
        @StringRes message: Int
    )
    {
        if (message >= 0)
            DialogJst.showError(activity, getString(message), 8)
    }

    open fun showLongToast(message: String?)
    {
        DialogJst.showError(activity, message, 8)
    }

    companion object
    {
        // Lowercase forms of the markers that getWaveSpecialCode searches for.
        const val SUFFIX_PRINTER = "---printer"
        const val SUFFIX_WAVEPRINTER = "---waveprinter"
    }
}
