/*
 * Replaces a fragment inside a container, optionally adding the change to the back stack.
 */
package com.valmelor.gamesdk.plugin.base.ktx

import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

internal fun FragmentActivity.replaceFragment(@IdRes containerId: Int, fragment: Fragment, addToBackStack: Boolean = false) {
    val transaction = supportFragmentManager.beginTransaction()
    // The class's simple name is the tag, so the fragment can be found again by tag.
    transaction.replace(containerId, fragment, fragment.javaClass.simpleName)
    if (addToBackStack) transaction.addToBackStack(fragment.javaClass.simpleName)
    // Does not throw when called after the activity's state is saved, but the change can be lost.
    transaction.commitAllowingStateLoss()
}
