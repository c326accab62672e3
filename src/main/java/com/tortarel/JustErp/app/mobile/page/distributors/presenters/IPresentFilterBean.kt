/*
 * Supplies the text that SearchPresent matches a query against.
 */
package com.tortarel.JustErp.app.mobile.page.distributors.presenters

interface IPresentFilterBean {
    fun getFilterName(): String?
}
