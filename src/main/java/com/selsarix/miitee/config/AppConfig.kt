/*
 * Holds the share-link app id as a compile-time constant.
 */
package com.selsarix.miitee.config

object AppConfig {
    /**
     * The app id share links are made for, the same one MeetingBottomWrapperPresenter sends.
     */
    const val CLIENT_ID = "YOUR_SHARE_APP_ID"
}
