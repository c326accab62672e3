/*
 * Declares an empty class with no body, members or supertype.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

class IErpLookSkuSeededActivity
