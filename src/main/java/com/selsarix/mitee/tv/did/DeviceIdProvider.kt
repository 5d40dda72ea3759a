/*
 * Keeps the id in shared preferences under one key. getDid only reads it; obtainDid makes and
 * stores it when it is absent; reset posts the id from obtainDid on a background thread.
 */
package com.selsarix.mitee.tv.did

import android.text.TextUtils
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.tv.utils.DeviceIdentity
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.utils.SpUtil
import org.greenrobot.eventbus.EventBus

/**
 * The device id the large screen logs in with. It is made once from the device (DeviceIdentity)
 * and kept; until then getDid is null, and reset makes it and posts DidRefreshEvent.
 */
object DeviceIdProvider {
    private const val KEY_DID = "tv_http_did"

    fun getDid(): String? = SpUtil.getString(UserGlobal.appContext, KEY_DID).takeUnless { TextUtils.isEmpty(it) }

    /**
     * Synchronized so that two first calls don't each make and store an id.
     */
    @Synchronized
    fun obtainDid(): String = getDid() ?: DeviceIdentity.getLocalDid().also {
        SpUtil.putString(UserGlobal.appContext, KEY_DID, it)
    }

    fun reset() {
        ThreadUtils.runAsync { EventBus.getDefault().post(DidRefreshEvent(obtainDid())) }
    }
}
