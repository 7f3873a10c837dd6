/*
 * Shows the exit-confirmation screen with an optional advertising image, and exits the game when
 * the player confirms. onCreate wires the buttons and then calls loadAdvertising. That method uses
 * the ad held in PluginCache under KEY_EXIT_AD, or else fetches one through httpApi and caches it
 * on success. showAdvertising stores the ad's appId and link in fields and reveals the image, and
 * handleAdImageClick later reads those fields to choose an intent.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.valmelor.gamesdk.internal.http.ApiResponse
import com.valmelor.gamesdk.internal.http.ApiResult
import com.valmelor.gamesdk.plugin.base.PluginCache
import com.valmelor.gamesdk.plugin.base.R
import com.valmelor.gamesdk.plugin.base.XIAO_XIN_APPLICATION_ID
import com.valmelor.gamesdk.plugin.base.internal.Advertising
import com.valmelor.gamesdk.plugin.base.internal.httpApi
import com.valmelor.gamesdk.plugin.base.ktx.isInstalledApp
import com.valmelor.gamesdk.plugin.base.ktx.loadFormUrl
import com.valmelor.gamesdk.plugin.base.preformExitGame
import com.valmelor.gamesdk.plugin.base.reportOfflineEvent
import com.valmelor.gamesdk.plugin.base.service.HeartbeatService
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ExitGameGuideActivity: HomePressListeningActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit_game_guide)
        mAdImageView = findViewById(R.id.advertising_image)
        // Clicks are ignored while mAppId is null, which holds until showAdvertising runs with an
        // ad whose appId is non-null.
        mAdImageView.setOnClickListener {
            if (mAppId != null) {
                handleAdImageClick()
            }
        }
        // The close and cancel views are looked up with safe calls, so the layout may omit either
        // one; both only dismiss the screen.
        findViewById<View>(R.id.abc_close)?.setOnClickListener { finish() }
        findViewById<View>(R.id.abc_cancel)?.setOnClickListener { finish() }
        // Play duration is reported first; finish and preformExitGame are passed as the completion
        // block of reportOfflineEvent rather than run directly.
        findViewById<View>(R.id.exit_game).setOnClickListener {
            HeartbeatService.reportPlayDuration()
            reportOfflineEvent { finish(); preformExitGame() }
        }
        loadAdvertising()
    }

    /**
     * Finishing in onStop means the screen never survives leaving the foreground, for instance
     * after handleAdImageClick starts another activity.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }

    /**
     * A cached ad skips the network. The cache is filled only by a successful fetch, so errors or
     * empty data lead to a new request the next time the screen opens.
     */
    private fun loadAdvertising() {
        val adv: Advertising? = PluginCache.get(KEY_EXIT_AD)
        if (adv != null) {
            showAdvertising(adv)
        } else {
            superviseCall(httpApi.exitAdvertising()).enqueue(object : Callback<ApiResponse<Advertising>> {
                override fun onResponse(call: Call<ApiResponse<Advertising>>,
                                        resp: Response<ApiResponse<Advertising>>) {
                    // Results for a cancelled call are dropped, so nothing is shown after the call
                    // was cancelled.
                    if (!call.isCanceled) {
                        // Maps the response to an ApiResult: a non-2xx status or a missing body
                        // gives Error, a nonzero business code gives Error carrying that code, and
                        // code 0 gives Nil when data is null. For example, HTTP 200 with code 0
                        // and data present gives Success.
                        val result: ApiResult<Advertising> = if (!resp.isSuccessful) {
                            ApiResult.Error("服务器不稳定，请稍后重试")
                        } else {
                            val response = resp.body()
                            when {
                                response == null -> ApiResult.Error("网络连接失败，请稍后重试")
                                response.code != 0 -> ApiResult.Error(response.message, response.code)
                                else -> {
                                    val data = response.data
                                    if (data == null) ApiResult.Nil() else ApiResult.Success(data)
                                }
                            }
                        }
                        handleResult(result)
                    }
                }

                override fun onFailure(call: Call<ApiResponse<Advertising>>, tr: Throwable) {
                    tr.printStackTrace()
                    if (!call.isCanceled) {
                        // Timeouts get their own tip; every other throwable shares the generic
                        // connection tip.
                        val tip = when (tr) {
                            is SocketTimeoutException -> "网络连接超时，请稍后重试"
                            else -> "网络连接失败，请稍后重试"
                        }
                        handleResult(ApiResult.Error(tip))
                    }
                }

                // Only a successful result is cached and shown; errors are ignored
                private fun handleResult(result: ApiResult<Advertising>) {
                    if (result is ApiResult.Success) {
                        val data = result.data
                        PluginCache.put(KEY_EXIT_AD, data)
                        showAdvertising(data)
                    }
                }
            })
        }
    }

    /**
     * mAppId and mLink are overwritten even when the ad has no image; the image view's visibility
     * only changes when image is non-null.
     */
    private fun showAdvertising(advertising: Advertising) {
        mAppId = advertising.appId
        mLink = advertising.link
        val image = advertising.image
        if (image != null) {
            mAdImageView.visibility = View.VISIBLE
            mAdImageView.loadFormUrl(image)
        }
    }

    /**
     * If the app with XIAO_XIN_APPLICATION_ID is installed, an appId that is null, empty or "0"
     * uses that app's web action with mLink, and any other appId uses its ad action. Without the
     * app, a non-empty mLink opens through ACTION_VIEW. Example: app not installed, appId "42",
     * empty link, so no action is set and nothing starts. The screen finishes in every case.
     */
    private fun handleAdImageClick() {
        val intent = Intent().apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        if (isInstalledApp(XIAO_XIN_APPLICATION_ID)) {
            if (mAppId.isNullOrEmpty() || mAppId == "0") {
                if (!mLink.isNullOrEmpty()) {
                    intent.action = "com.kuaiyou.assistant.web.game"
                    intent.putExtra("IntentUrl", mLink)
                    intent.putExtra("InetntTitleName", "小新助手")
                }
            } else {
                intent.action = "com.kuaiyou.assistant.adv.game"
                intent.putExtra("IntentAppId", mAppId)
            }
        } else if (!mLink.isNullOrEmpty()) {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(mLink)
        }
        // An action that was never set means no target applied, so startActivity is skipped
        // instead of launching an empty intent.
        if (intent.action != null) {
            startActivity(intent)
        }
        finish()
    }

    /**
     * Assigned in onCreate before loadAdvertising, which can call showAdvertising synchronously
     * from the cache, so the assignment must stay ahead of that call.
     */
    private lateinit var mAdImageView: ImageView

    /**
     * Set by showAdvertising and read by both click handlers; null until an ad has been shown.
     */
    private var mAppId: String? = null

    private var mLink: String? = null

    companion object {
        /**
         * Key for the fetched ad in PluginCache; loadAdvertising both reads and writes it.
         */
        private const val KEY_EXIT_AD = "EXIT_ADVERTISING"
    }
}
