package com.valmelor.gamesdk.plugin.base.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Button
import com.valmelor.gamesdk.plugin.base.R

/**
 * A button that is disabled while its request runs, so a second tap starts nothing.
 */
class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Button(context, attrs) {

    init {
        setBackgroundResource(R.drawable.base_loading_button)
        setTextColor(Color.WHITE)
    }

    fun showLoading() {
        isEnabled = false
    }

    fun hideLoading() {
        isEnabled = true
    }

    /**
     * View.performClick runs the listener even when the view is disabled. This check also turns
     * away programmatic clicks while loading.
     */
    override fun performClick(): Boolean = isEnabled && super.performClick()
}
