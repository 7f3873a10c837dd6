package com.valmelor.gamesdk.plugin.base.widget.indicator

import android.content.Context
import android.widget.ProgressBar

/**
 * The spinner shown while something loads.
 */
class LoadingIndicator(context: Context) : ProgressBar(context)
