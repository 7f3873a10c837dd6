/*
 * Shows a title-less dialog fragment whose only content is a 40 dp loading indicator on a
 * transparent window. The fragment passes cancellation on to a listener. That listener is either
 * set directly or taken from the host context in onAttach, when the context implements the nested
 * interface, and it is cleared in onDestroy. Callers create the dialog with newInstance and show
 * it through show(fm), which tags it with TAG.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.valmelor.gamesdk.plugin.base.ktx.requireContext
import com.valmelor.gamesdk.plugin.base.widget.indicator.LoadingIndicator
import com.valmelor.gamesdk.util.dp

open class LoadIndicatorDialog : DialogFragment() {

    private var onCancelListener: OnCancelListener? = null

    fun setOnCancelListener(onCancelListener: OnCancelListener) {
        this.onCancelListener = onCancelListener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An attached context that implements the interface replaces any listener set earlier
        // through setOnCancelListener.
        if (context is OnCancelListener) {
            onCancelListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return buildContentView(requireContext())
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists only once the dialog is created, so its background is set here
        // through safe calls. It is made transparent so only the padded indicator shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelListener = null
    }

    override fun onCancel(dialog: DialogInterface) {
        onCancelListener?.onCancel(dialog)
    }

    fun show(fm: FragmentManager) {
        super.show(fm, TAG)
    }

    private fun buildContentView(ctx: Context): View {
        return FrameLayout(ctx).apply {
            // Padding of 30 dp on each side and 12 dp above and below the 40 dp indicator gives a
            // content area of 100 by 64 dp.
            setPadding(30.dp, 12.dp, 30.dp, 12.dp)
            val indicator = LoadingIndicator(ctx)
            indicator.id = ID_INDICATOR
            addView(indicator, ViewGroup.LayoutParams(40.dp, 40.dp))
        }
    }

    interface OnCancelListener {
        fun onCancel(dialog: DialogInterface)
    }

    companion object {

        private const val ID_INDICATOR = 1862270977

        const val TAG = "LoadIndicatorDialog"

        fun newInstance() = LoadIndicatorDialog()

    }
}
