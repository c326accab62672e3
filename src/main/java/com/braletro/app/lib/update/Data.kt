/*
 * Holds a new-version flag and the optional UpdateVersion details.
 */
package com.braletro.app.lib.update

data class Data(
        val hasNewVersion: Boolean,
        val newVersion: UpdateVersion?
)
