/*
 * Gson model for an exit advertisement: app id, image and link.
 */
package com.valmelor.gamesdk.plugin.base.internal

import com.google.gson.annotations.SerializedName

internal data class Advertising(
    @SerializedName("appid") var appId: String?,
    var image: String?,
    @SerializedName("href") var link: String?
)
