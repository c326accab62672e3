/*
 * Gives screens common feedback and input helpers. The play methods play a sound through the
 * SoundUtil singleton and then show a toast only when a message is given. Speech, keyboard (IME)
 * and key-event calls go to the host activity only when it is a BaseActivity; with any other host,
 * or none, they do nothing or return false. mHandler is shared by the delayed-speech methods.
 * transferTimeFormatter shortens server timestamps for display.
 */
package com.tortarel.JustErp.lib.logic

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 页面基类
 *
 */
open class BaseFragment : Fragment() {

    /**
     * 用于延迟播报的Handler
     */
    val mHandler = Handler()
    override fun onCreate(onSavedInstanceState: Bundle?) {
        super.onCreate(onSavedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    fun playEnd() {
        SoundUtil.getInstance().playEnd()
    }

    /**
     * The sound plays even when the message is null or empty; only the toast is skipped. This
     * overload and the playPaySuccess and playTip overloads use a short toast.
     */
    fun playEnd(message: String?) {
        playEnd()
        if (StringUtil.isEmpty(message)) {
            return
        }
        ToastUtil.getInstance().showToast(message)
    }

    fun playPaySuccess() {
        SoundUtil.getInstance().playSuccess()
    }

    fun playPaySuccess(message: String?) {
        playPaySuccess()
        if (StringUtil.isEmpty(message)) {
            return
        }
        ToastUtil.getInstance().showToast(message)
    }

    fun playTip() {
        SoundUtil.getInstance().playTip()
    }

    fun playTip(message: String?) {
        SoundUtil.getInstance().playTip()
        if (StringUtil.isEmpty(message)) {
            return
        }
        ToastUtil.getInstance().showToast(message)
    }

    fun playAir() {
        SoundUtil.getInstance().playAir()
    }

    /**
     * Unlike playEnd, playPaySuccess and playTip, this method and the ones below it show a long
     * toast.
     */
    fun playAir(msg: String?) {
        SoundUtil.getInstance().playAir()
        if (StringUtil.isEmpty(msg)) {
            return
        }
        ToastUtil.getInstance().showToastLong(msg)
    }

    fun playNoneedSku(msg: String?) {
        SoundUtil.getInstance().playNoneedSku()
        if (StringUtil.isEmpty(msg)) {
            return
        }
        ToastUtil.getInstance().showToastLong(msg)
    }

    /**
     * Defaults to null, so calling it with no argument only plays the sound.
     */
    fun playNotUnableSn(msg: String? = null) {
        SoundUtil.getInstance().playNotUnableSn()
        if (StringUtil.isEmpty(msg)) {
            return
        }
        ToastUtil.getInstance().showToastLong(msg)
    }

    fun playScanRepeat(msg: String?) {
        SoundUtil.getInstance().playScanRepeat()
        if (StringUtil.isEmpty(msg)) {
            return
        }
        ToastUtil.getInstance().showToastLong(msg)
    }

    /**
     * A detached fragment has a null activity, which fails the `is` check, so the call is silently
     * dropped rather than throwing.
     */
    fun speak(info: String) {
        if (activity is BaseActivity) {
            (activity as BaseActivity?)!!.speak(info)
        }
    }

    /**
     * Speaks at a rate of 1.5 passed to BaseActivity.speak, where the plain speak method passes no
     * rate.
     */
    fun speakFast(info: String) {
        if (activity is BaseActivity) {
            (activity as BaseActivity?)!!.speak(info, 1.5f)
        }
    }

    fun speakFastDelay(info: String) {
        // Waits a default of 500 ms before speaking.
        speakFastDelay(info, 500)
    }

    fun speakFastDelay(info: String, delay: Long) {
        // The host type is checked again when the runnable fires, because by then the fragment may
        // have been detached and activity may be null.
        mHandler.postDelayed({
            if (activity is BaseActivity) {
                (activity as BaseActivity?)!!.speak(info, 1.5f)
            }
        }, delay)
    }

    fun hideIme() {
        if (activity is BaseActivity) {
            (activity as BaseActivity?)!!.hideIme()
        }
    }

    fun showOrHideIme() {
        if (activity is BaseActivity) {
            (activity as BaseActivity?)!!.showOrHideIme()
        }
    }

    /**
     * Returns false when there is no BaseActivity host, so callers see the event as not handled.
     */
    fun fixTextEntry(actionId: Int, event: KeyEvent?): Boolean {
        if (activity is BaseActivity) {
            return (activity as BaseActivity?)!!.fixTextEntry(actionId, event)
        }
        return false
    }

    fun isKeyEnter(actionId: Int, event: KeyEvent?): Boolean {
        if (activity is BaseActivity) {
            return (activity as BaseActivity?)!!.isKeyEnter(actionId, event)
        }
        return false
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" input into "MM-dd HH:mm", dropping the year and the seconds.
     * Null, empty or unparseable input returns an empty string instead of throwing.
     */
    fun transferTimeFormatter(inputStr: String?): String {
        if (StringUtil.isEmpty(inputStr)) {
            return ""
        }
        // A new formatter is built on every call, because SimpleDateFormat is not thread-safe. It
        // uses the default locale and time zone, and parse reads from the start of the string, so
        // extra trailing text is ignored.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date? = null
        date = try {
            simpleDateFormat.parse(inputStr)
        } catch (e: ParseException) {
            return ""
        }
        val outputFormat = SimpleDateFormat("MM-dd HH:mm")
        return outputFormat.format(date)
    }

}
