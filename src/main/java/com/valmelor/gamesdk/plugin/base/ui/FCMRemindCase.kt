/*
 * Numbers the four reminder cases so that a case can travel as an Intent int extra and be turned
 * back into its constant.
 */
package com.valmelor.gamesdk.plugin.base.ui

internal enum class FCMRemindCase(val value: Int) {

    VISITOR_IN_DURATION_LIMIT(1),

    VISITOR_OVER_DURATION_LIMIT(2),

    MINOR(3),

    MINOR_OVER_DURATION_LIMIT(4),
    ;

    companion object {

        /**
         * Inverse of value: numbers 1 to 4 map to their constants, and any other number throws
         * IllegalStateException through error.
         */
        fun valueOf(value: Int): FCMRemindCase {
            return when (value) {
                1 -> VISITOR_IN_DURATION_LIMIT
                2 -> VISITOR_OVER_DURATION_LIMIT
                3 -> MINOR
                4 -> MINOR_OVER_DURATION_LIMIT
                else -> error("fuck")
            }
        }
    }
}
