/*
 * Reports an update check result: parsed Data, or a failure message.
 */
package com.braletro.app.lib.update

interface UpdateCallback{
    fun onSuccess(res: Data)
    fun onFailed(msg: String?)
}
