/*
 * Base activity that applies cutout handling, colours the status bar for opaque themes, and
 * cancels the Retrofit calls registered through superviseCall when it is destroyed.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import com.valmelor.gamesdk.plugin.base.CallSupervisor
import com.valmelor.gamesdk.plugin.base.Colors
import com.valmelor.gamesdk.plugin.base.ktx.adaptiveCutoutMode

import retrofit2.Call

open class BaseActivity : LogoutAwareActivity(), CallSupervisor {

    private val mCalls = mutableListOf<Call<*>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adaptiveCutoutMode()
        // The theme's windowIsTranslucent attribute is read so that translucent themes keep their
        // own status bar; the typed array is recycled right after the read.
        theme?.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent))?.run {
            val isTranslucent = getBoolean(0, false)
            recycle()
            if (!isTranslucent) {
                // statusBarColor requires API 21 and the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to
                // take effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window?.let {
                        it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        it.statusBarColor = Colors.PRIMARY
                    }
                }
            }
        }
    }

    /**
     * Returns the same call so registration can wrap a call inline; the list only grows.
     */
    override fun <T> superviseCall(call: Call<T>): Call<T> {
        mCalls.add(call)
        return call
    }

    override fun onDestroy() {
        mCalls.asSequence().forEach {
            // Calls that are already cancelled are skipped; finished calls are cancelled as well.
            if (!it.isCanceled) it.cancel()
        }
        super.onDestroy()
    }
}
