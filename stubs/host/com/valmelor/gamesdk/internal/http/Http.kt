/*
 * Stand-in for the SDK host's HTTP layer: the server's reply, its result types, and the Retrofit
 * services built on the host's server setting. See README.md.
 */
package com.valmelor.gamesdk.internal.http

import com.valmelor.gamesdk.internal.AsyncExecutor
import com.valmelor.gamesdk.internal.StandInHost
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The server's reply: code 0 is success, any other code comes with the server's message.
 */
class ApiResponse<T>(val code: Int, val message: String, val data: T?)

/**
 * Not sealed: callers handle only the cases they care about.
 */
abstract class ApiResult<out T> {
    class Success<out T>(val data: T) : ApiResult<T>()
    class Nil : ApiResult<Nothing>()
    class Error(val error: String, val code: Int = -1) : ApiResult<Nothing>()
}

/**
 * Every request goes to [StandInHost.server], read at each call, whatever URL it was made for.
 * Callbacks come on the main thread, as on a device.
 */
fun <T> createHttpService(service: Class<T>): T {
    val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val server = HttpUrl.get(StandInHost.server)
            val url = chain.request().url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }
        .build()
    return Retrofit.Builder()
        .baseUrl(StandInHost.server)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { AsyncExecutor.runOnUiThread(it::run) }
        .build()
        .create(service)
}
