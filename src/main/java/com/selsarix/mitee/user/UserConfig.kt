/*
 * Gives the TRTC app id from UserGlobal as the SDK app id.
 */
package com.selsarix.mitee.user

object UserConfig {
    fun getSdkAppId(): Int = UserGlobal.getTrtcAppId()
}
