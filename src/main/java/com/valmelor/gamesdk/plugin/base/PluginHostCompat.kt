/*
 * Singleton implementation of PluginHostCall that forwards each member to a PluginHost built by
 * PluginHostFactory when the object is first used. Two members are gated on the host SDK version.
 * It also adds derived emulator and orientation properties.
 */
package com.valmelor.gamesdk.plugin.base

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import com.valmelor.gamesdk.UserToken
import com.valmelor.gamesdk.getSdkVersionCode
import com.valmelor.gamesdk.internal.PluginHost
import com.valmelor.gamesdk.internal.PluginHostFactory
import com.valmelor.gamesdk.internal.floater.Floater
import com.valmelor.gamesdk.util.isEmulator

object PluginHostCompat : PluginHostCall {

    /**
     * Created once, at the first access to PluginHostCompat, and reused for every later call.
     */
    private val mPluginHostImpl: PluginHost = PluginHostFactory.create()

    override val context: Context
        get() = mPluginHostImpl.context

    override val appId: Int
        get() = mPluginHostImpl.appId

    override val appKey: String
        get() = mPluginHostImpl.appKey

    override val channelId: String
        get() = mPluginHostImpl.channelId

    override val mainActivity: Activity?
        get() = mPluginHostImpl.mainActivity

    override fun onNewRegisterUser() {
        mPluginHostImpl.onNewRegisterUser()
    }

    override fun onLoginSuccess(userToken: UserToken) {
        mPluginHostImpl.onLoginSuccess(userToken)
    }

    override fun onLoginFailed() {
        mPluginHostImpl.onLoginFailed()
    }

    override fun onPayFailed(message: String) {
        mPluginHostImpl.onPayFailed(message)
    }

    override fun onPaySuccess(amount: Int) {
        mPluginHostImpl.onPaySuccess(amount)
    }

    override fun onRealnameAuthSuccess(age: Int, dispatch: Boolean) {
        // On hosts older than 103 the notification is dropped without any signal to the caller.
        if (getSdkVersionCode() >= 103) {
            mPluginHostImpl.onRealnameAuthSuccess(age, dispatch)
        }
    }

    override fun setFloaterImpl(floater: Floater) {
        mPluginHostImpl.setFloaterImpl(floater)
    }

    override fun updateFloater() {
        mPluginHostImpl.updateFloater()
    }

    override fun toggleFloater() {
        mPluginHostImpl.toggleFloater()
    }

    override fun logout() {
        mPluginHostImpl.logout()
    }

    override fun onExitGame() {
        mPluginHostImpl.onExitGame()
    }

    val isEmulator: Boolean
        get() {
            // Below version 106 this always reports false, whatever the device.
            return if (getSdkVersionCode() >= 106) context.isEmulator() else false
        }

    val gameActivityOrientation: Int
        get() {
            // With no main activity, or no configuration available, this falls back to portrait
            // orientation.
            return mainActivity?.resources?.configuration?.orientation ?: Configuration.ORIENTATION_PORTRAIT
        }
}
