/*
 * An empty class with no fields, so an instance carries only its type.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model

class CheckoutSingleEvent
