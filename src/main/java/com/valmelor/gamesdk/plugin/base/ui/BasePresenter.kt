/*
 * Presenter contract: supervise Retrofit calls and release them when onClear is called.
 */
package com.valmelor.gamesdk.plugin.base.ui

import com.valmelor.gamesdk.plugin.base.CallSupervisor

internal interface BasePresenter : CallSupervisor {

    fun onClear()
}
