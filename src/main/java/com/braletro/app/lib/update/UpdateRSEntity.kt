/*
 * Mirrors an update-check response: code, message, success flag and optional Data.
 */
package com.braletro.app.lib.update

data class UpdateRSEntity(
        val act: Int?,
        val code: Int,
        val data: Data?,
        val msg: String?,
        val success: Boolean?
)
