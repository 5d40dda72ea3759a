/*
 * Posts, delays and removes main-thread tasks by handing each call to ThreadUtils2.
 */
package com.selsarix.mitee.http.utils

object MiteeUIThread {

    @JvmStatic
    fun execute(task: Runnable) = ThreadUtils2.post(task)

    @JvmStatic
    fun execute(delayMillis: Long, task: Runnable) = ThreadUtils2.postDelayed(delayMillis, task)

    @JvmStatic
    fun removeTask(task: Runnable) = ThreadUtils2.remove(task)
}
