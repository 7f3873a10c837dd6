/*
 * Presenter that keeps its supervised Retrofit calls in a list and cancels the ones still active
 * whenever onClear is called.
 */
package com.valmelor.gamesdk.plugin.base.ui

import retrofit2.Call

internal open class ComponentPresenter: BasePresenter {

    private val mCalls = mutableListOf<Call<*>>()

    override fun <T> superviseCall(call: Call<T>): Call<T> {
        mCalls.add(call)
        return call
    }

    /**
     * Calls are not removed from the list, so a later onClear walks them again but skips the ones
     * already cancelled.
     */
    override fun onClear() {
        mCalls.asSequence().forEach {
            if (!it.isCanceled) it.cancel()
        }
    }
}
