/*
 * Application subclass that, once created, reports an offline event each time
 * LogoutAwareObservable notifies its observers.
 */
package com.valmelor.gamesdk.plugin.base

import android.app.Application
import com.valmelor.gamesdk.internal.LogoutAwareObservable

class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        LogoutAwareObservable.addObserver { _, _ -> reportOfflineEvent() }
    }
}
