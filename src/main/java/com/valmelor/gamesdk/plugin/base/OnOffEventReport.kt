/*
 * Sends an offline report for the cached user to the server and logs the outcome. The user id and
 * session id come from PluginCache. The request runs asynchronously through httpApi, and the
 * optional callback signals that the attempt has finished, whatever its result.
 */
package com.valmelor.gamesdk.plugin.base

import android.util.Log
import com.valmelor.gamesdk.internal.http.ApiResponse
import com.valmelor.gamesdk.internal.http.ApiResult
import com.valmelor.gamesdk.plugin.base.internal.httpApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

private const val TAG = "OnOffEventReport"

/**
 * complete runs at most once. It runs at once if no profile is cached, otherwise after a response
 * or failure, and never when the call was cancelled.
 */
fun reportOfflineEvent(complete: (() -> Unit)? = null) {
    val profile = PluginCache.userProfileOrNull
        ?: return complete?.invoke() ?: Unit
    val params = mapOf(
        "userid" to profile.userId,
        "sessionid" to profile.sessionId
    )
    httpApi.reportOffline(params).enqueue(object : Callback<ApiResponse<Void>> {
        override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
            tr.printStackTrace()
            if (call.isCanceled) return

            complete?.invoke()
            // A timeout gets its own message, and every other failure is logged as a generic
            // connection failure.
            val err = if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试"
            Log.e(TAG, "上报下线行为失败，${ApiResult.Error(err).error}")
        }

        override fun onResponse(call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>) {
            if (call.isCanceled) return

            complete?.invoke()
            if (!resp.isSuccessful) {
                val err = "服务器不稳定，请稍后重试"
                Log.e(TAG, "上报下线行为失败，${ApiResult.Error(err).error}")
                return
            }

            val response = resp.body()
            if (response == null) {
                val err = "网络连接失败，请稍后重试"
                Log.e(TAG, "上报下线行为失败，${ApiResult.Error(err).error}")
                return
            }
            if (response.code != 0) {
                val err = response.message
                Log.e(TAG, "上报下线行为失败，${ApiResult.Error(err, response.code).error}")
                return
            }
            // The body type is Void, so data is always null here and the result is Nil, which logs
            // nothing.
            val result = if (response.data != null) ApiResult.Success(response.data) else ApiResult.Nil()
            when (result) {
                is ApiResult.Error -> Log.e(TAG, "上报下线行为失败，" + result.error)
                is ApiResult.Nil -> Unit
                else -> Log.d(TAG, "上报下线行为成功")
            }
        }
    })
}
