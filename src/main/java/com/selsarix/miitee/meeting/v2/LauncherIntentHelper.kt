/*
 * Lets an activity open the system image picker and receive the outcome through a ResultCallback.
 * The result launcher is registered in a lifecycle coroutine once the activity reaches CREATED.
 * Until then launcher is null and launch requests are silently ignored.
 */
package com.selsarix.miitee.meeting.v2

import android.content.Intent
import android.provider.MediaStore

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

class LauncherIntentHelper(val context: AppCompatActivity) {

    interface ResultCallback {
        fun onResult(result: ActivityResult?)
    }

    /**
     * Read when the result arrives, not at registration, so it can be set or replaced at any time.
     */
    var listener: ResultCallback? = null

    private var launcher: ActivityResultLauncher<Intent>? = null

    init {
        context.lifecycleScope.launchWhenCreated {
            launcher = context.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                listener?.onResult(result)
            }
        }
    }

    private fun launch(intent: Intent) {
        launcher?.launch(intent)
    }

    fun openImagePicker() {
        launch(Intent(Intent.ACTION_PICK, null).apply {
            setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        })
    }
}
