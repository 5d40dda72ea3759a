package com.selsarix.mitee

import androidx.fragment.app.Fragment

/**
 * What a meeting container tells its host.
 */
interface ContainerCallback {
    fun onContainerResumed(container: Fragment)
    fun onResumeEnabled(enabled: Boolean)
    fun onStoragePermissionGranted()
}
