/*
 * Holds one source choice: icon resource, title text and click action.
 */
package com.selsarix.miitee.cloud.source

class CloudSourceData(val iconResId: Int, val title: String, val action: Runnable) {

}
