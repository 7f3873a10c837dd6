/*
 * Checks the loading dialog, shown through a FragmentActivity's fragment manager. It must hold a
 * LoadingIndicator and report a cancel. The report goes to a listener set on the dialog, or, when
 * the dialog has none, to a host activity that implements its OnCancelListener.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.content.DialogInterface
import android.support.v4.app.FragmentActivity
import com.valmelor.gamesdk.plugin.base.PluginTest
import com.valmelor.gamesdk.plugin.base.widget.indicator.LoadingIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/**
 * A host activity that counts cancels, for the case where the dialog has no listener of its own.
 */
class CancelAwareActivity : FragmentActivity(), LoadIndicatorDialog.OnCancelListener {
    var cancelled = 0
    override fun onCancel(dialog: DialogInterface) {
        cancelled++
    }
}

class LoadIndicatorDialogTest : PluginTest() {

    private fun show(activity: FragmentActivity, dialog: LoadIndicatorDialog): LoadIndicatorDialog {
        dialog.show(activity.supportFragmentManager)
        // Runs the show transaction at once, so that the dialog exists when the test reads it.
        activity.supportFragmentManager.executePendingTransactions()
        return dialog
    }

    @Test
    fun showsTheSpinnerAndTellsOfCancel() {
        var cancelled = 0
        val plain = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = show(plain, LoadIndicatorDialog.newInstance().apply {
            setOnCancelListener(object : LoadIndicatorDialog.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    cancelled++
                }
            })
        })
        assertTrue(dialog.dialog.isShowing)
        assertTrue(dialog.dialog.findViewById<android.view.View>(1862270977) is LoadingIndicator)
        // The cancel reaches the listener after the call returns, so the test waits before
        // checking the count.
        dialog.dialog.cancel()
        idleUntil { cancelled == 1 }
        assertEquals(1, cancelled)

        val aware = Robolectric.buildActivity(CancelAwareActivity::class.java).setup().get()
        show(aware, LoadIndicatorDialog.newInstance()).dialog.cancel()
        idleUntil { aware.cancelled == 1 }
        assertEquals(1, aware.cancelled)
    }
}
