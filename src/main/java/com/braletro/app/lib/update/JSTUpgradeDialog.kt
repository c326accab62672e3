/*
 * Shows an upgrade dialog that cannot be cancelled, with a version name, update notes, an update
 * button and a later button, and swaps the update button for a progress bar while downloading.
 * onCreate inflates the layout and binds the lateinit views, so every setter must wait until the
 * dialog is shown or they throw.
 */
package com.braletro.app.lib.update

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

class JSTUpgradeDialog : AlertDialog {
    private lateinit var versionName: TextView
    private lateinit var updateContentLabel: TextView
    private lateinit var updateBtn: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var progressBarLabel: TextView
    private lateinit var laterBtn: TextView

    constructor(context: Context) : super(context, R.style.update_dialog_style)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_version_dialog)
        versionName = findViewById(R.id.version_name)!!
        updateContentLabel = findViewById(R.id.update_content_label)!!
        updateBtn = findViewById(R.id.update_btn)!!
        progressBar = findViewById(R.id.progress_bar)!!
        progressBarLabel = findViewById(R.id.progress_bar_label)!!
        laterBtn = findViewById(R.id.later_btn)!!
        // This is only the default; setLaterClickListener replaces it, so a replacement listener
        // must dismiss the dialog itself.
        laterBtn.setOnClickListener { dismiss() }
        // With both flags off, outside taps and back presses do nothing, so the buttons are the
        // only way out.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    fun setVersionName(version: String) {
        versionName.text = version
    }

    fun setUpdateContentLabel(content: String) {
        updateContentLabel.text = content
    }

    /**
     * Zero or a negative value leaves the bar unchanged and shows the start text instead; 42 shows
     * "42 %" and sets the bar to 42.
     */
    fun setProgressBar(progress: Int) {
        if (progress > 0){
            progressBarLabel.text = "$progress %"
            progressBar.progress = progress
        }else{
            progressBarLabel.text = context.getString(R.string.app_updater_start_notification_content)
        }
    }

    fun setUpdateNowClickListener(clickListener: View.OnClickListener) {
        updateBtn.setOnClickListener(clickListener)
    }

    fun setLaterClickListener(clickListener: View.OnClickListener) {
        laterBtn.setOnClickListener(clickListener)
    }

    fun showProgressBar(show: Boolean) {
        if (show) {
            // INVISIBLE keeps the button's space, so the bar takes its place without a layout
            // shift.
            updateBtn.visibility = View.INVISIBLE
            progressBar.visibility = View.VISIBLE
            progressBarLabel.visibility = View.VISIBLE
            // Resets the bar so each new download starts at zero.
            progressBar.progress = 0
            progressBarLabel.text = "正在获取下载数据…"
        } else {
            updateBtn.visibility = View.VISIBLE
            progressBar.visibility = View.INVISIBLE
            progressBarLabel.visibility = View.INVISIBLE
        }
    }

    /**
     * isShown is false unless the bar and all its ancestors are visible.
     */
    fun isProgressShow(): Boolean = progressBar.isShown

    fun showLaterBtn(show: Boolean) {
        // GONE, unlike INVISIBLE, frees the space.
        laterBtn.visibility = if (show) View.VISIBLE else View.GONE
    }
}
