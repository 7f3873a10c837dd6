/*
 * Fragment base that records Retrofit calls passed to superviseCall and cancels any that are not
 * already cancelled in onDestroy.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.support.v4.app.Fragment

import com.valmelor.gamesdk.plugin.base.CallSupervisor

import retrofit2.Call

open class BaseFragment : Fragment(), CallSupervisor {

    private val mCalls = mutableListOf<Call<*>>()

    override fun <T> superviseCall(call: Call<T>): Call<T> {
        mCalls.add(call)
        return call
    }

    override fun onDestroy() {
        mCalls.asSequence().forEach {
            if (!it.isCanceled) it.cancel()
        }
        super.onDestroy()
    }
}
