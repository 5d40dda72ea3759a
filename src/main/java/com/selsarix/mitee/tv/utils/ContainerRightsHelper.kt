/*
 * Keeps whether the OnOpenScreenAudio right was granted, along with the server's message.
 * refreshRights calls the account API on the IO dispatcher, writes both volatile fields, then
 * tells the listener on the main thread. updateRole only starts a refresh, and initRights clears
 * both fields. A listener set after a refresh has finished hears nothing of it.
 */
package com.selsarix.mitee.tv.utils

import android.content.Context
import android.util.Log
import com.selsarix.mitee.container.BaseContainer
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.account.body.CheckRightsBody
import com.selsarix.mitee.http.method.AccountApi
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The large screen's rights in a meeting, as the server grants them. The mic needs the
 * OnOpenScreenAudio right, and there is none until a check with the server has passed: a refused
 * or failed check leaves the mic closed. Each refresh ends with an OnOpenScreenAudio notification.
 */
class ContainerRightsHelper(private val scope: CoroutineScope, private val context: Context) {
    private val tag = "RightsW"

    @Volatile
    private var audioRights = false

    @Volatile
    private var rightsInfo: String? = null

    private var onRightsNotify: ((String) -> Unit)? = null

    fun initRights() {
        audioRights = false
        rightsInfo = null
    }

    fun setOnRightsNotify(listener: (String) -> Unit) {
        onRightsNotify = listener
    }

    fun hasAudioRights(): Boolean = audioRights

    /**
     * The server's message of the last check.
     */
    fun getRightsInfo(): String? = rightsInfo

    fun refreshRights() {
        scope.launch(Dispatchers.IO) {
            val resp = try {
                val api: AccountApi = ApiFactory.create(HttpConfig2.config)
                api.checkRights(UserManager.getUserInfo()?.access_token, CheckRightsBody.OnOpenScreenAudio, null)
            } catch (e: Exception) {
                Log.w(tag, "check audio rights failed: $e")
                null
            }
            // All four conditions must hold. A thrown call (null resp), an unsuccessful response,
            // the RIGHTS_FAILURE code or data that has not passed each leave the right off.
            audioRights = resp != null && resp.isSuccess && resp.code != CheckRightsBody.RIGHTS_FAILURE &&
                    resp.data?.isPassed() == true
            // Null whenever the call failed or the server sent no check_result, so an earlier
            // message is not kept.
            rightsInfo = resp?.data?.check_result?.show_msg
            Log.d(tag, "audio rights=$audioRights, resp=$resp")
            // The listener runs on the main thread after both fields are written, so it reads the
            // new values.
            withContext(Dispatchers.Main) {
                onRightsNotify?.invoke(CheckRightsBody.OnOpenScreenAudio)
            }
        }
    }

    /**
     * A new role in the room may come with other rights.
     */
    fun updateRole(role: Int) {
        Log.d(tag, "role now $role")
        refreshRights()
    }

    /**
     * Lets the container showing report the use of its rights (screen share or whiteboard time)
     * before the meeting leaves it.
     */
    fun reportContainer(container: BaseContainer?, roomId: String?) {
        Log.d(tag, "report container ${container?.javaClass?.simpleName} of room $roomId")
        // beforeClose runs in a coroutine on the helper's scope; nothing happens for a null
        // container.
        scope.launch { container?.beforeClose() }
    }
}
