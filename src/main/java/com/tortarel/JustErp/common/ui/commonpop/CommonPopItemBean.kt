/*
 * Holds one popup list entry: a title plus an optional id, code and icon resource. The secondary
 * constructors set id and code after the title.
 */
package com.tortarel.JustErp.common.ui.commonpop

data class CommonPopItemBean @JvmOverloads constructor(
    private var title: String,
) {
    var iconResId = 0
    var isSelected = false
    var id = 0
    var code = ""

    constructor(id: Int, title: String) : this(title) {
        this.id = id
    }

    constructor(id: Int, code:String,title: String) : this(title) {
        this.id = id
        this.code = code
    }

    fun getTitle(): String {
        if (title == null) {
            title = ""
        }
        return title
    }

    fun setTitle(title: String) {
        this.title = title
    }

}
