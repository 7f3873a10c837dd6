/*
 * Gson model of the heartbeat reply's total play duration.
 */
package com.valmelor.gamesdk.plugin.base.internal

import com.google.gson.annotations.SerializedName

data class HeartbeatResp(
    @SerializedName("sum_duration") var playDuration: Int
)
