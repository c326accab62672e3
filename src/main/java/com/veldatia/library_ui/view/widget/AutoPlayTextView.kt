/*
 * Types text into a TextView one code point at a time, adding one every PLAY_RATE ms from a
 * main-thread Handler. handleText lays the text out at the view's measured width and stores each
 * line as a list of code point strings in textArray. innerAppendText walks lineIndex and textIndex
 * through that array, appending and rescheduling itself, then notifies the listener and marks the
 * view PLAYED. playStatus gates playback: play starts only from UN_PLAY, and rePlay resets it.
 */
package com.veldatia.library_ui.view.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.tortarel.JustErp.common.ui.R

class AutoPlayTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Bound to the main looper, so append runs on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private var isAuto: Boolean = false
    private var text: String? = null
    private var lineIndex: Int = 0
    private var textIndex: Int = 0

    /**
     * One list per laid-out line, each element a single code point as a String.
     */
    private val textArray = mutableListOf<List<String>>()
    /**
     * Holds UN_PLAY, PLAYING or PLAYED from the companion object.
     */
    private var playStatus: Int = 0
    private var listener: OnPlayListener? = null

    private val mRunnable = Runnable {
        innerAppendText()
    }

    init {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.AutoPlayTextView, 0, 0)
        text = array.getString(R.styleable.AutoPlayTextView_auto_text)
        isAuto = array.getBoolean(R.styleable.AutoPlayTextView_is_auto, false)
        array.recycle()
        // play posts its work, so splitting waits until the view has a measured width.
        if (isAuto) {
            play(text)
        }
    }


    interface OnPlayListener {
        fun onPlayed()
    }

    /**
     * Moving to the next line recurses at once, with no delay. For example, lines ["a","b","\n"]
     * and ["c"] append a, b, newline, then c, one per tick, and one more tick then finishes.
     */
    private fun innerAppendText() {
        if (lineIndex < textArray.size) {
            if (textIndex < textArray[lineIndex].size) {
                append(textArray[lineIndex][textIndex])
                textIndex++
                mHandler.postDelayed(mRunnable, PLAY_RATE)
            } else {
                lineIndex++
                textIndex = 0
                innerAppendText()
            }
        } else {
            listener?.onPlayed()
            playStatus = PLAYED
        }
    }

    /**
     * 预处理下,按行分
     */
    private fun handleText() {
        text?.let {
            lineIndex = 0
            textIndex = 0

            // Uses measuredWidth, which is why splitting only runs inside play's posted block.
            val layout = createLayout(it, paint, measuredWidth)
//                        对原文本依据每行换行
            val text = layout.text
            for (i in 0 until layout.lineCount) {
                val start = layout.getLineStart(i)
                val end = layout.getLineEnd(i)
                var line = text.subSequence(start, end).toString()
                // Adds a newline to each soft-wrapped line except the last, so the appended text
                // breaks where the layout did.
                if (!line.endsWith("\n") && i != layout.lineCount - 1) {
                    line += "\n"
                }
                val list = ArrayList<String>()
                var i = 0
                // Steps by code point so surrogate pairs such as emoji are appended whole rather
                // than as halves.
                while (i < line.length) {
                    val icp = line.codePointAt(i)
                    val s = Character.toChars(icp)
                    list.add(String(s))
                    i += Character.charCount(icp)
                }
                textArray.add(list)
            }
        }
    }

    /**
     * Built with the view's paint and the given width, normal alignment, spacing multiplier 1, no
     * extra spacing and no padding.
     */
    private fun createLayout(
        text: String,
        paint: TextPaint,
        width: Int,
        alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
        spacingMultiplier: Float = 1f,
        spacingAdd: Float = 0f,
        includePad: Boolean = false
    ): StaticLayout {
        return StaticLayout(
            text,
            paint,
            width,
            Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false
        )
    }

    /**
     * Returns at once unless UN_PLAY. New text cancels any pending tick and is split again. With
     * no argument, the existing textArray is reused. Playback starts only if textArray is
     * non-empty; otherwise the status stays UN_PLAY.
     */
    fun play(autoText: String? = null) {
        if (playStatus != UN_PLAY) return
        post {
            autoText?.let {
//                没有播放的时候才重新切
                stopPlay()
                text = it
                handleText()
            }
            if (textArray.isNotEmpty()) {
                playStatus = PLAYING
                mHandler.post(mRunnable)
            }

        }
    }

    /**
     * textArray is kept, so calling play() with no argument replays the text that was already
     * split, from its start, after the text shown is cleared.
     */
    fun rePlay() {
        // Cleared first because innerAppendText only ever appends.
        setText("")
        playStatus = UN_PLAY
        lineIndex = 0
        textIndex = 0
        play()
    }

    fun setPlayListener(listener: OnPlayListener) {
        this.listener = listener
    }

    /**
     * Cancels any pending tick before new text is split.
     */
    private fun stopPlay() {
        mHandler.removeCallbacks(mRunnable)
        text = null
    }

    fun getPlayStatus() = playStatus

    companion object {
        /**
         * Delay in ms per code point, so 100 code points, newlines included, take about 2 seconds.
         */
        const val PLAY_RATE = 20L
        const val UN_PLAY = 0
        const val PLAYING = 1
        const val PLAYED = 2
    }
}
