/*
 * Gson model of a reply's integer status field.
 */
package com.valmelor.gamesdk.plugin.base.internal

import com.google.gson.annotations.SerializedName

internal data class TrialStatus(
    @SerializedName("status") var status: Int
)
