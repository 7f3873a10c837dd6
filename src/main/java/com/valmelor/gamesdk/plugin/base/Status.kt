/*
 * Process-wide atomic flags, one per activity type, marking whether that activity is showing.
 */
package com.valmelor.gamesdk.plugin.base

import java.util.concurrent.atomic.AtomicBoolean

val sIsAccountNotifyActivityShowing = AtomicBoolean(false)

val sIsRealNameAuthActivityShowing = AtomicBoolean(false)

val sIsFCMRemindActivityShowing = AtomicBoolean(false)
