package com.valmelor.gamesdk.plugin.base.internal

import com.google.gson.annotations.SerializedName

/**
 * When the reply has no "status" key, state keeps -1 through the Kotlin constructor default.
 */
internal data class RealnameAuthResult(
    @SerializedName("age") var age: Int,
    @SerializedName("status") var state: Int = -1
)
