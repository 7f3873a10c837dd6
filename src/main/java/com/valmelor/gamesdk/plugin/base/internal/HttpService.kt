/*
 * Retrofit endpoints for the plugin, each posting a form-encoded body and returning a Call that
 * the caller still has to execute or enqueue. Calls are made through the shared lazy client in
 * HttpApi. All but checkTrial wrap their reply in ApiResponse. Paths are relative to the client's
 * base URL, except heartbeat, whose @Url argument takes the place of that base.
 */
package com.valmelor.gamesdk.plugin.base.internal

import com.valmelor.gamesdk.internal.http.ApiResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

internal interface HttpService {

    @FormUrlEncoded
    @POST("index/hangout_8m")
    fun checkTrial(@Field("isstarttime") start: Int = 0): Call<Int>

    @FormUrlEncoded
    @POST
    fun heartbeat(
        @Url url: String = "https://heartbeat.example/index/healthV3",
        @Field("duration") duration: Int
    ): Call<ApiResponse<HeartbeatResp>>

    @FormUrlEncoded
    @POST("index/guideImageWhenExit")
    fun exitAdvertising(@FieldMap map: Map<String, String> = emptyMap()): Call<ApiResponse<Advertising>>

    @FormUrlEncoded
    @POST("user/certify_gov")
    fun authentication(@Field("name") name: String, @Field("card") id: String): Call<ApiResponse<RealnameAuthResult>>

    @FormUrlEncoded
    @POST("user/offline")
    fun reportOffline(@FieldMap map: Map<String, String> = emptyMap()): Call<ApiResponse<Void>>

    @FormUrlEncoded
    @POST("userinfoingame/gameDuration")
    fun reportPlayDuration(@Field("duration") duration: Int): Call<ApiResponse<Void>>

}
