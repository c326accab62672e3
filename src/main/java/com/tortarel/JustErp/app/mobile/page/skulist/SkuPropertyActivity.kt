/*
 * Plain string picker on the shared list screen. It attaches the base adapter, starts loading, and
 * returns the tapped string to the caller.
 */
package com.tortarel.JustErp.app.mobile.page.skulist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.skulist.presenters.SkuPropertyPresent
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullableListView

class SkuPropertyActivity : AbsSkuPropertyActivity<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<PullableListView>(R.id.sku_list_listview)
            .adapter = adapter

        skuPropertyPresent?.setDataCallback(object : SkuPropertyPresent.DataCallback<List<String>>() {})
        skuPropertyPresent?.load()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val intent = Intent()
        // where and name carry the same string. A null item would be sent as the text "null" by
        // the string template.
        intent.putExtra("where", "${adapter?.getItem(position)}")
        intent.putExtra("name", "${adapter?.getItem(position)}")
        setResult(Activity.RESULT_OK, intent)
        finish()
        // Unlike the category picker, closing here also plays the slide-back animation.
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }


}
