package com.selsarix.mitee

import android.content.Context
import com.selsarix.mitee.user.utils.SpUtil

/**
 * The user's consent to the agreement and privacy policy, kept where the rest of the app reads it.
 */
object PrivacyHelper {

    private const val KEY_IS_AGREE_AGREEMENT = "isAgreeAgreement"

    @JvmStatic
    fun isAgreed(context: Context): Boolean = SpUtil.getBoolean(context, KEY_IS_AGREE_AGREEMENT, false)

    @JvmStatic
    fun saveAgreed(context: Context) {
        SpUtil.putBoolean(context, KEY_IS_AGREE_AGREEMENT, true)
    }
}
