/*
 * Exposes ThreadUtils' cached io pool to Java as a static method.
 */
package com.selsarix.mitee.http.utils

import java.util.concurrent.ExecutorService

object MiteeExecutors {
    @JvmStatic
    fun ioExecutor(): ExecutorService = ThreadUtils.io
}
