/*
 * Contract for screens that can show and hide a loading indicator.
 */
package com.valmelor.gamesdk.plugin.base.ui

interface LoadIndicatorView {
    fun showLoadIndicator()
    fun dismissLoadIndicator()
}
