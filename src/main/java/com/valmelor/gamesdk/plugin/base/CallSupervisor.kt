/*
 * Contract that takes a Retrofit call and returns a call with the same result type.
 */
package com.valmelor.gamesdk.plugin.base

import retrofit2.Call

interface CallSupervisor {
    fun <T> superviseCall(call: Call<T>): Call<T>
}
