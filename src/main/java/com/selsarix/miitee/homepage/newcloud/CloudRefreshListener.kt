/*
 * Called by CloudEmptyPresenter when its empty view is pulled to refresh.
 */
package com.selsarix.miitee.homepage.newcloud

interface CloudRefreshListener {
    fun onRefreshClick()
}
