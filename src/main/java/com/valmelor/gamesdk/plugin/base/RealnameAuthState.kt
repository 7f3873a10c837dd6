/*
 * Real-name verification state paired with its integer server code.
 */
package com.valmelor.gamesdk.plugin.base

enum class RealnameAuthState(val value: Int) {
    NONE(-1),
    SUCCESS(0),
    PROCESSING(1);

    companion object {
        /**
         * Maps any code other than 0 or 1, such as 2, to NONE.
         */
        fun valueOf(state: Int): RealnameAuthState {
            return when (state) {
                0 -> SUCCESS
                1 -> PROCESSING
                else -> NONE
            }
        }
    }
}
