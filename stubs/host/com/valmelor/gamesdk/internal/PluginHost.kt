/*
 * Stand-in for the SDK host that loads this plug-in: the host's side of PluginHostCall, its
 * factory, and a host that records what the plug-in tells it. See README.md.
 */
package com.valmelor.gamesdk.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import com.valmelor.gamesdk.UserToken
import com.valmelor.gamesdk.internal.floater.Floater
import com.valmelor.gamesdk.plugin.base.PluginHostCall

/**
 * The host's implementation of the calls the plug-in makes on it.
 */
interface PluginHost : PluginHostCall

object PluginHostFactory {
    fun create(): PluginHost = StandInHost
}

/**
 * The host's settings, and each callback it received in [calls], in order. [start] is the
 * host's own start-up: it hands the host the application, as a game does when it starts the SDK.
 */
object StandInHost : PluginHost {

    private lateinit var mApplication: Application

    /** The host's SDK version; 106 opens every version gate of PluginHostCompat. */
    var sdkVersionCode: Int = 106

    /** The game's server; every request of the plug-in goes there. */
    var server: String = "http://127.0.0.1:8080/"

    override var appId: Int = 1

    override var appKey: String = "stand-in-app-key"

    override var channelId: String = "stand-in-channel"

    override var mainActivity: Activity? = null

    val calls: MutableList<String> = mutableListOf()

    fun start(application: Application) {
        mApplication = application
        calls.clear()
        mainActivity = null
        AppLifecycleObserver.install(application)
    }

    override val context: Context
        get() = mApplication

    override fun onNewRegisterUser() {
        calls += "onNewRegisterUser"
    }

    override fun onLoginSuccess(userToken: UserToken) {
        calls += "onLoginSuccess"
    }

    override fun onLoginFailed() {
        calls += "onLoginFailed"
    }

    override fun onPayFailed(message: String) {
        calls += "onPayFailed($message)"
    }

    override fun onPaySuccess(amount: Int) {
        calls += "onPaySuccess($amount)"
    }

    override fun onRealnameAuthSuccess(age: Int, dispatch: Boolean) {
        calls += "onRealnameAuthSuccess($age, $dispatch)"
    }

    override fun setFloaterImpl(floater: Floater) {
        calls += "setFloaterImpl"
    }

    override fun updateFloater() {
        calls += "updateFloater"
    }

    override fun toggleFloater() {
        calls += "toggleFloater"
    }

    override fun logout() {
        calls += "logout"
        LogoutAwareObservable.notifyLogout()
    }

    override fun onExitGame() {
        calls += "onExitGame"
    }
}
