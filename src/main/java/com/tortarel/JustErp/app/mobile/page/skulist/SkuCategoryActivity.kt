/*
 * Category picker built on the shared list screen. It swaps in a category adapter, attaches it to
 * the list and starts the first load. A tap returns the chosen category's name and id to the
 * caller.
 */
package com.tortarel.JustErp.app.mobile.page.skulist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.skulist.model.SkuCategoryResponse
import com.tortarel.JustErp.app.mobile.page.skulist.presenters.SkuPropertyPresent
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullableListView

class SkuCategoryActivity : AbsSkuPropertyActivity<SkuCategoryResponse>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the base adapter before it is attached, so showData fills this adapter.
        adapter = SkuCategoryAdapter(this, ArrayList())

        findViewById<PullableListView>(R.id.sku_list_listview)
            .setAdapter(adapter)

        skuPropertyPresent?.setDataCallback(object : SkuPropertyPresent.DataCallback<List<SkuCategoryResponse>>() {})
        skuPropertyPresent?.load()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val bean = adapter?.getItem(position)
        val intent = Intent()

        val returnSkuCategory = bean as? SkuCategoryResponse
        // If the row is missing or is not a SkuCategoryResponse, all three extras become empty
        // strings, and where becomes just ",".
        intent.putExtra("where", "${returnSkuCategory?.name ?: ""},${returnSkuCategory?.id ?: ""}")
        intent.putExtra("id", "${returnSkuCategory?.id ?: ""}")
        intent.putExtra("name", "${returnSkuCategory?.name ?: ""}")

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
