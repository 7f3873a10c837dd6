package com.valmelor.gamesdk.plugin.base.internal

import com.google.gson.annotations.SerializedName

/**
 * When the reply has no "status" key, state keeps -1: every parameter has a default, so Gson
 * builds this through the no-argument constructor and keeps that default.
 */
internal data class RealnameAuthResult(
    @SerializedName("age") var age: Int = 0,
    @SerializedName("status") var state: Int = -1
)
