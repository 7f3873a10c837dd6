/*
 * Give Fragment's context and activity under non-null return types.
 */
package com.valmelor.gamesdk.plugin.base.ktx

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

internal fun Fragment.requireContext(): Context = this.context
internal fun Fragment.requireActivity(): FragmentActivity = this.activity
