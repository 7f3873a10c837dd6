/*
 * Finishes any activity that extends it as soon as the shared logout observable notifies its
 * observers. The observer is added in onCreate and removed in onDestroy before the superclass
 * call, so a destroyed activity is no longer in the observable's list.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.os.Bundle
import android.support.v4.app.FragmentActivity

import com.valmelor.gamesdk.internal.LogoutAwareObservable

import java.util.Observable
import java.util.Observer

/**
 * className: LogoutAwareActivity
 * packageName: com.valmelor.gamesdk.plugin.base.ui
 */
open class LogoutAwareActivity : FragmentActivity() {
    private val mLogoutObserver: Observer = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogoutAwareObservable.addObserver(mLogoutObserver)
    }

    override fun onDestroy() {
        LogoutAwareObservable.deleteObserver(mLogoutObserver)
        super.onDestroy()
    }
}
