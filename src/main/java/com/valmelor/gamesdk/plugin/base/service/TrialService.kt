/*
 * Polls a trial check once a minute while a user profile is cached. The service is its own
 * Runnable on a HandlerThread created by the first start command. Each run makes a blocking check
 * call, and the integer in the reply decides whether to poll again or stop.
 */
package com.valmelor.gamesdk.plugin.base.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import com.valmelor.gamesdk.plugin.base.PluginCache
import com.valmelor.gamesdk.plugin.base.internal.httpApi
import retrofit2.Response

class TrialService : Service(), Runnable {

    companion object {
        private const val TAG: String = "TrialService"

        /** 间隔 */
        private const val INTERVAL: Long = 60 * 1000L

        @JvmStatic
        fun starter(ctx: Context) {
            ctx.startService(Intent(ctx, TrialService::class.java))
        }
    }

    // fields
    private var mWorkHandler: Handler? = null
    private var mHandlerThread: HandlerThread? = null
    /**
     * Counts replies of 0 for this instance.
     */
    private var mPingCount: Int = 0

    // override
    override fun onDestroy() {
        super.onDestroy()
        mWorkHandler?.removeCallbacks(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mHandlerThread?.quitSafely()
        } else {
            mHandlerThread?.quit()
        }
    }

    override fun onStartCommand(intent: Intent?,
                                flags: Int,
                                startId: Int): Int {
        // The thread and handler are built once, and later start commands reuse them.
        if (mHandlerThread == null) {
            mHandlerThread = HandlerThread("TrialService")
            mHandlerThread?.let {
                it.start()
                mWorkHandler = Handler(it.looper)
            }
        }
        // Each start command posts one more run, due one minute later.
        mWorkHandler?.postDelayed(this, INTERVAL)
        return START_NOT_STICKY
    }

    override fun run() {
        // With no cached profile the service stops, and onDestroy then cancels pending runs and
        // quits the thread.
        if (PluginCache.userProfileOrNull == null) {
            stopSelf()
            return
        }

        ping()
    }

    /** http **/
    private fun ping() {
        // Network errors, non-2xx replies and empty bodies simply retry one interval later.
        try {
            val resp: Response<Int> = httpApi.checkTrial().execute()
            if (resp.isSuccessful.not() || resp.body() == null) {
                delayPing()
                return
            }
            handleResponseCode(resp.body()!!)
        } catch (e: Exception) {
            delayPing()
        }
    }

    /**
     * Code 0 polls again until its tenth occurrence, which stops the service: counts 1 to 9
     * reschedule, and 10 is above 9. Code 1 polls again without counting, and 7 stops at once. Any
     * other code schedules nothing, so polling ends while the service keeps running.
     */
    private fun handleResponseCode(respCode: Int) {
        when (respCode) {
            0 -> {
                mPingCount += 1
                if (mPingCount > 9) {
                    stopSelf()
                } else {
                    delayPing()
                }
            }
            1 -> delayPing()
            7 -> stopSelf()
        }
    }

    private fun delayPing() {
        mWorkHandler?.postDelayed(this, INTERVAL)
    }

    override fun onBind(intent: Intent?): IBinder? = null

}
