/*
 * Sends a heartbeat once a minute for the signed-in user and reports play time. A HandlerThread,
 * created on the first start command, runs this service as its Runnable. Each run sends a blocking
 * heartbeat with the seconds since mStartTime, opens account or play-limit notice screens
 * depending on the reply code, and schedules the next run. Lifecycle callbacks pause the loop in
 * the background, sending the elapsed time through the asynchronous companion report, and restart
 * it in the foreground. Successful heartbeats and reports both reset the start time, so each
 * stretch of play is counted once.
 */
package com.valmelor.gamesdk.plugin.base.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import com.valmelor.gamesdk.internal.AppLifecycleObserver
import com.valmelor.gamesdk.internal.http.ApiResponse
import com.valmelor.gamesdk.internal.http.ApiResult
import com.valmelor.gamesdk.plugin.base.PluginCache
import com.valmelor.gamesdk.plugin.base.PluginHostCompat
import com.valmelor.gamesdk.plugin.base.internal.HeartbeatResp
import com.valmelor.gamesdk.plugin.base.internal.httpApi
import com.valmelor.gamesdk.plugin.base.ui.AccountNotifyActivity
import com.valmelor.gamesdk.plugin.base.ui.FCMRemindActivity
import com.valmelor.gamesdk.plugin.base.ui.FCMRemindCase
import com.valmelor.gamesdk.util.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

/**
 * The service is its own Runnable, so removeCallbacks(this) cancels every pending run, whether
 * onStartCommand, onForeground or delayPing posted it.
 */
class HeartbeatService : Service(), Runnable, AppLifecycleObserver.OnAppLifecycleChangeListener {

    companion object {
        private const val TAG: String = "HeartbeatService"

        /** 心跳间隔 */
        private const val INTERVAL: Long = 60 * 1000L

        /**
         * Shared across instances through the companion, so the static report and the service
         * reset the same clock. Volatile, as the worker thread and the main thread both set it.
         */
        @Volatile
        private var mStartTime: Long = 0L

        /**
         * On a service that is already running, startService only calls onStartCommand again,
         * which posts one more delayed run.
         */
        @JvmStatic
        fun starter(ctx: Context) {
            ctx.startService(Intent(ctx, HeartbeatService::class.java))
        }

        /**
         * Sends the elapsed seconds without blocking, and sends nothing when no user profile is
         * cached. Only a reply with code 0 resets the start time. HTTP errors, empty bodies and
         * nonzero codes leave it unchanged, so the next heartbeat or report still covers that
         * time.
         */
        fun reportPlayDuration() {
            if (PluginCache.userProfileOrNull != null) {
                httpApi.reportPlayDuration(getPlayDuration()).enqueue(object : Callback<ApiResponse<Void>> {

                    override fun onResponse(call: Call<ApiResponse<Void>>,
                                            resp: Response<ApiResponse<Void>>) {

                        if (call.isCanceled) {
                            return
                        }

                        // Non-2xx status or a null body gives Error. Code 0 gives Nil or Success,
                        // depending on whether data is present. Any other code gives Error with
                        // the server's message and code.
                        val result: ApiResult<Void> = if (resp.isSuccessful.not()) {
                            ApiResult.Error("服务器不稳定，请稍后重试")
                        } else {
                            val response: ApiResponse<Void>? = resp.body()
                            when {
                                response == null -> ApiResult.Error("网络连接失败，请稍后重试")
                                response.code == 0 -> {
                                    if (response.data == null) {
                                        ApiResult.Nil()
                                    } else {
                                        ApiResult.Success(response.data)
                                    }
                                }
                                else -> {
                                    ApiResult.Error(response.message, response.code)
                                }
                            }
                        }

                        if (result is ApiResult.Nil || result is ApiResult.Success) {
                            mStartTime = System.currentTimeMillis()
                        }
                    }

                    override fun onFailure(call: Call<ApiResponse<Void>>,
                                           tr: Throwable) {
                        // The trace is printed before the cancel check, so canceled calls are
                        // logged too.
                        tr.printStackTrace()

                        if (call.isCanceled) {
                            return
                        }

                        val result: ApiResult<Void> = ApiResult.Error(when (tr) {
                            is SocketTimeoutException -> "网络连接超时，请稍后重试"
                            else -> "网络连接失败，请稍后重试"
                        })
                        if (result is ApiResult.Nil || result is ApiResult.Success) {
                            mStartTime = System.currentTimeMillis()
                        }
                    }
                })
            }
        }

        /**
         * Whole seconds since mStartTime, truncated: a gap of 125,400 ms gives 125.
         */
        private fun getPlayDuration(): Int {
            return ((System.currentTimeMillis() - mStartTime) / 1000L).toInt()
        }
    }

    private var mWorkHandler: Handler? = null
    private var mHandlerThread: HandlerThread? = null

    //限制
    /** 访客限制40分钟弹窗成功标志 */
    private var mShowFCMRemind40 = false

    /** 访客限制50分钟弹窗成功标志 */
    private var mShowFCMRemind50 = false

    override fun onCreate() {
        super.onCreate()
        // Starts the clock when the service is created, so the first heartbeat reports time since
        // then.
        mStartTime = System.currentTimeMillis()
        AppLifecycleObserver.registerListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLifecycleObserver.unregisterListener(this)
        // Pending runs are removed before the thread quits. quitSafely on API 18+ lets messages
        // that are already due finish, while quit drops them all.
        mWorkHandler?.removeCallbacks(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mHandlerThread?.quitSafely()
        } else {
            mHandlerThread?.quit()
        }
        mShowFCMRemind40 = false
        mShowFCMRemind50 = false
    }

    override fun onStartCommand(intent: Intent?,
                                flags: Int,
                                startId: Int): Int {
        // The thread and handler are built once per instance, and later start commands reuse them.
        if (mHandlerThread == null) {
            mHandlerThread = HandlerThread("HeartbeatService")
            mHandlerThread?.let {
                it.start()
                mWorkHandler = Handler(it.looper)
            }
        }
        // The first heartbeat fires one minute after the start command.
        mWorkHandler?.postDelayed(this, INTERVAL)
        // If the system kills the service it is not recreated, and it runs again only after
        // another starter call.
        return START_NOT_STICKY
    }

    override fun run() {
        // With no cached profile the loop ends: stopSelf leads to onDestroy, which cancels pending
        // runs and quits the thread.
        if (PluginCache.userProfileOrNull == null) {
            stopSelf()
            return
        }

        ping()
    }

    override fun onForeground() {
        // Resets the clock so that background time is not counted, then resumes the loop one
        // interval later.
        mStartTime = System.currentTimeMillis()
        mWorkHandler?.postDelayed(this, INTERVAL)
    }

    override fun onBackground() {
        // Stops the loop and reports the time played since the last reset.
        mWorkHandler?.removeCallbacks(this)
        reportPlayDuration()
    }

    /**
     * Runs on the worker thread, so the blocking execute call stays off the main thread. Failures,
     * non-2xx replies and empty bodies only reschedule and leave mStartTime unchanged, so the next
     * heartbeat reports the total: a failed ping at 60 s followed by a success reports about 120
     * s.
     */
    private fun ping() {
        try {
            val resp: Response<ApiResponse<HeartbeatResp>> =
                    httpApi.heartbeat(duration = getPlayDuration()).execute()
            if (resp.isSuccessful.not() || resp.body() == null) {
                delayPing()
                return
            }
            handleResponse(resp.body()!!)
            // Reset after the reply is handled, so the next heartbeat counts only the time since
            // this one.
            mStartTime = System.currentTimeMillis()
        } catch (e: Exception) {
            delayPing()
        }
    }

    /**
     * Codes not listed below do nothing. delayPing runs after every parsed reply, even after a
     * notice screen opens, so the loop continues until the profile is gone or the service stops.
     */
    private fun handleResponse(resp: ApiResponse<HeartbeatResp>) {
        val message: String = resp.message
        when (resp.code) {
            // 账号状态异常，提示并提供退出
            1037,
            2301,
            2302 -> {
                showAccountNotify(message)
            }
            2303 -> {
                // This is the only code that passes showExit as false.
                showAccountNotify(message, false)
            }
            // 未成年人游戏时长超限
            1503 -> {
                Logger.debug(TAG, "弹出未成年下线通知")
                FCMRemindActivity.starter(PluginHostCompat.context, FCMRemindCase.MINOR_OVER_DURATION_LIMIT,
                        message)
            }
            // 访客游戏时长限制
            1504 -> {
                // A reply without data counts as 0 seconds, which matches no threshold, so nothing
                // is shown.
                handleVisitorPlayDuration(resp.data?.playDuration ?: 0)
            }
        }
        delayPing()
    }

    /**
     * Thresholds are in seconds. From 2400 to 2999 and from 3000 to 3599, each band shows the
     * in-limit reminder once per service instance, guarded by its flag. At 3600 and above, the
     * over-limit screen opens on every such reply. For example, 2700 s sets mShowFCMRemind40 and
     * shows the reminder, and later replies in that band show nothing.
     */
    private fun handleVisitorPlayDuration(playDuration: Int) {
        when {
            (playDuration >= (40 * 60) && playDuration < (50 * 60)) -> {
                Logger.debug(TAG, "mShowFCMRemind40 = $mShowFCMRemind40")
                if (mShowFCMRemind40.not()) {
                    mShowFCMRemind40 = true
                    FCMRemindActivity.starter(PluginHostCompat.context,
                            FCMRemindCase.VISITOR_IN_DURATION_LIMIT)
                }
            }
            (playDuration >= (50 * 60) && playDuration < (60 * 60)) -> {
                Logger.debug(TAG, "mShowFCMRemind50 = $mShowFCMRemind50")
                if (mShowFCMRemind50.not()) {
                    mShowFCMRemind50 = true
                    FCMRemindActivity.starter(PluginHostCompat.context,
                            FCMRemindCase.VISITOR_IN_DURATION_LIMIT)
                }
            }
            (playDuration >= (60 * 60)) -> {
                FCMRemindActivity.starter(PluginHostCompat.context,
                        FCMRemindCase.VISITOR_OVER_DURATION_LIMIT)
            }
        }
    }

    private fun showAccountNotify(message: String,
                                  showExit: Boolean = true) {
        // The screen is opened through the host context, not the service.
        AccountNotifyActivity.starter(PluginHostCompat.context, message, showExit)
    }

    /**
     * Each run calls this once, from ping's failure paths or from handleResponse, unless the run
     * stopped the service.
     */
    private fun delayPing() {
        mWorkHandler?.postDelayed(this, INTERVAL)
    }

    override fun onBind(intent: Intent?): IBinder? = null

}
