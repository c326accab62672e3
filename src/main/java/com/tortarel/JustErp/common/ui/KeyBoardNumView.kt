/*
 * Turns a shared KeyboardView in the host activity into a numeric on-screen keyboard that edits
 * one EditText directly. The constructor loads the key layout and makes sure the activity has a
 * keyboard view. It then routes each key press to a cursor-aware edit of the EditText and stores
 * the given Handler in the EditText parent's tag. The done keys hide the keyboard and post a
 * Message carrying the EditText to that Handler. Callers then switch visibility with showKeyboard
 * and hideKeyboard.
 */
package com.tortarel.JustErp.common.ui

import android.app.Activity
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText

/**
 * act and ed must be non-null and ed must have a View parent, otherwise the !! calls and casts in
 * init throw.
 */
class KeyBoardNumView(act: Activity?,ctx:Context?, ed: EditText?,aHandle:Handler?){
    private var keyboardView: KeyboardView? = null
    private lateinit var keyboard: Keyboard
    private lateinit var showAnimation: Animation
    private lateinit var hideAnimation: Animation

    private var onKeyDownListener:OnKeyDownListener?=null

    fun setOnKeyDownListener(onKeyDownListener: OnKeyDownListener?) {
        this.onKeyDownListener = onKeyDownListener
    }

    interface OnKeyDownListener {
        fun onKeyDown(primaryCode: Int, keyCodes: IntArray)
    }


    init {
        keyboard = Keyboard(ctx, R.xml.symbols_num)
        if (act != null) {
            // A keyboard layout is added only when none exists, so instances in one activity share
            // one view and the last one built owns its listener.
            if (act.findViewById<View>(R.id.keyboard_view) == null) {
                val rootView = act.window.decorView as ViewGroup
                val keyboardViewLayout: View =
                    act.layoutInflater.inflate(R.layout.phone_keyboard_layout, null)
                rootView.addView(keyboardViewLayout)
            }
            keyboardView = act.findViewById<View>(R.id.keyboard_view) as KeyboardView
        }

        keyboardView!!.keyboard = keyboard
        keyboardView!!.isEnabled = true
        keyboardView!!.isPreviewEnabled = false
        keyboardView!!.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener{
            override fun onKey(primaryCode: Int, keyCodes: IntArray) {

                // The cursor position is read once per key, and every branch edits relative to it.
                val editable: Editable? = ed!!.text
                val start: Int = ed.selectionStart

                when (primaryCode) {
                    -5 -> {
                        // Key -5 (Keyboard.KEYCODE_DELETE) removes the character left of the
                        // cursor: "123" with the cursor at 2 becomes "13", and at 0 nothing
                        // changes.
                        if (editable != null && editable.isNotEmpty() && start > 0) {
                            editable.delete(start - 1, start)
                        }
                    }
                    -3, -13 -> { // 完成 关闭键盘
                        hideKeyboard()
                        // The Handler comes from the parent tag set at the end of init, and a null
                        // aHandle sends nothing.
                        val parentView = ed.parent as View
                        if (parentView.tag != null) {
                            val message = Message()
                            message.obj = ed
                            (parentView.tag as Handler).sendMessage(message)
                        }
                    }
                    45 -> { //减号 -
                        // The sign is prepended to the whole text, so the text shifts right by
                        // one: "12" with the cursor at 2 becomes "-12" with the cursor at 3.
                        ed.setText("-"+editable.toString())
                        if (start < ed.length() && start >= 0) {
                            try {
                                ed.setSelection(start + 1)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    57419 -> { // go left
                        // The bounds checks keep setSelection within the text, and the catch only
                        // logs.
                        if (start >= 1) {
                            try {
                                ed.setSelection(start - 1)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    57421 -> { // go right
                        if (start < ed.length() && start >= 0) {
                            try {
                                ed.setSelection(start + 1)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    -6 -> {
                        // Appends "00" at the end of the text whatever the cursor position, so "5"
                        // becomes "500".
                        ed.setText(editable.toString() + "00")
                    }
                    else -> editable!!.insert(start, primaryCode.toChar().toString())
                }
            }

            // The remaining callbacks are required by the interface and do nothing.
            override fun onPress(primaryCode: Int) {
            }
            override fun onRelease(primaryCode: Int) {
            }
            override fun onText(text: CharSequence) {
            }
            override fun swipeLeft() {
            }
            override fun swipeRight() {
            }
            override fun swipeDown() {
            }
            override fun swipeUp() {
            }

        })

        //显示和隐藏的动画等
        showAnimation = AnimationUtils.loadAnimation(ctx, R.anim.anim_from_bottom)
        hideAnimation = AnimationUtils.loadAnimation(ctx, R.anim.anim_to_bottom)

        //传入handle对象
        (ed?.parent as View).tag = aHandle
    }

    fun showKeyboard() {

        // Only a hidden view is shown and animated, so calling this while the keyboard is visible
        // changes nothing.
        val visibility = keyboardView!!.visibility
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            keyboardView!!.visibility = View.VISIBLE
            keyboardView!!.animation = showAnimation
        }
    }

    /**
     * With the keyboard top at 1200 in window coordinates, y 800 gives true and y 1300 gives
     * false, so y must use those coordinates.
     */
    fun isCanHideKeyBoard(y:Float):Boolean{
        val visibility = keyboardView!!.visibility
        if(visibility == View.VISIBLE){
            val location = intArrayOf(0, 0)
            keyboardView!!.getLocationInWindow(location)
            return if (y < location[1]) {
                true
            } else {
                false
            }
        }
        return  false
    }
    fun hideKeyboard() {
        val visibility = keyboardView!!.visibility
        if (visibility == View.VISIBLE) {
            // INVISIBLE keeps the view's layout space, and showKeyboard treats both INVISIBLE and
            // GONE as hidden.
            keyboardView!!.visibility = View.INVISIBLE
            keyboardView!!.animation = hideAnimation
        }
    }
}
