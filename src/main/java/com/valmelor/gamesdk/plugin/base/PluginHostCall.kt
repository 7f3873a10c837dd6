/*
 * Everything the plugin needs from its host: app identity, context and main activity, plus
 * callbacks for registration, login, payment, real-name verification, the floater, logout and game
 * exit.
 */
package com.valmelor.gamesdk.plugin.base

import android.app.Activity
import android.content.Context
import com.valmelor.gamesdk.RequireSdkApi
import com.valmelor.gamesdk.UserToken
import com.valmelor.gamesdk.internal.floater.Floater

interface PluginHostCall {

    val context: Context

    val mainActivity: Activity?

    val appId: Int

    val appKey: String

    val channelId: String

    fun onNewRegisterUser()

    fun onLoginSuccess(userToken: UserToken)

    fun onLoginFailed()

    fun onPayFailed(message: String)

    fun onPaySuccess(amount: Int)

    /**
     * Hosts below SDK version 103 lack this method, and PluginHostCompat skips the call for them.
     */
    @RequireSdkApi(version = 103)
    fun onRealnameAuthSuccess(age: Int, dispatch: Boolean)

    fun setFloaterImpl(floater: Floater)

    fun updateFloater()

    fun toggleFloater()

    fun logout()

    fun onExitGame()
}
