/*
 * Shortcut functions that show a toast from a context, activity or fragment, taking either text or
 * a string resource, short by default. The fragment versions use requireContext, which throws if
 * the fragment is not attached. The two plain functions take the context as an argument and always
 * use the short duration.
 */
package com.valmelor.gamesdk.plugin.base.ktx

import android.app.Activity
import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.widget.Toast

fun Context.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Activity.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Activity.toast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, resId, duration).show()
}

fun Fragment.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(requireContext(), message, duration).show()
}

fun Fragment.toast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(requireContext(), resId, duration).show()
}

fun toast(ctx: Context, message: String) {
    ctx.toast(message)
}

fun toast(ctx: Context, @StringRes resId: Int) {
    Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show()
}
