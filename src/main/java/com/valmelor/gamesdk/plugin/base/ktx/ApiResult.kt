/*
 * Routes an ApiResult to a callback. Any error is shown as a toast.
 */
package com.valmelor.gamesdk.plugin.base.ktx

import android.content.Context

import com.valmelor.gamesdk.internal.http.ApiResult

internal fun <T> ApiResult<T?>.handleData(ctx: Context? = null, block: (ApiResult.Success<T?>) -> Unit) {
    when (this) {
        is ApiResult.Error -> ctx?.toast(error)
        is ApiResult.Success -> block(this)
    }
}

internal fun <T> ApiResult<T?>.handleNil(ctx: Context, block: () -> Unit) {
    when (this) {
        is ApiResult.Error -> ctx.toast(error)
        is ApiResult.Nil -> block()
    }
}
