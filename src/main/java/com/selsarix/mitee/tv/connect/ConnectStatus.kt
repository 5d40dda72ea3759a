/*
 * Connection states; only START answers true to isStart.
 */
package com.selsarix.mitee.tv.connect

enum class ConnectStatus {
    START {
        override fun isStart(): Boolean {
            return true
        }

    },
    SUCCESS,
    FAILED;

    open fun isStart(): Boolean {
        return false
    }
}
