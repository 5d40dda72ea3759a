/*
 * Serializable event carrying one mutable showLoading flag and nothing else.
 */
package com.selsarix.miitee.event

import java.io.Serializable

class RefreshLargeScreenEvent(var showLoading: Boolean) : Serializable
