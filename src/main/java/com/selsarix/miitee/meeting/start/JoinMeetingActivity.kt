/*
 * Joins a meeting room by its code. The code comes from the user's typing or from intent extras,
 * and is passed to a JoinMeetingHelper that is created on first use and then reused. If the intent
 * carries a code, given directly or inside a serialized room, joining starts at once in onCreate.
 * Otherwise the join button stays disabled until text is entered. The helper's callback drives the
 * loading button and closes the screen on success, the companion start overloads write the extra
 * keys that onCreate reads, and two switches mirror and update the mute flags in FeatureConfig.
 */
package com.selsarix.miitee.meeting.start

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.homepage.FeatureConfig
import com.selsarix.miitee.login.view.LoadingButton
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.widget.OnSingleClickListener
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.join.JoinMeetingCallback
import com.selsarix.mitee.join.JoinMeetingHelper

class JoinMeetingActivity : BaseActivity() {
    val TAG: String = "MiteeRoom"

    lateinit var inputRoomCode: EditText

    lateinit var joinButton: LoadingButton

    /**
     * Taken from the "roomCode" extra, else from the serialized room's room_code; null when
     * neither is present.
     */
    var roomCode: String? = null

    /**
     * Built on the first joinMeeting call and kept, so its callback is registered only once per
     * activity.
     */
    var joinHelper: JoinMeetingHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)

        setContentView(R.layout.join_metting_layout)
        inputRoomCode = findViewById(R.id.inputRoomCode)
        joinButton = findViewById(R.id.joinButton)

        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        val label = intent?.getStringExtra("label")
        val title = findViewById<TextView>(R.id.title)
        // The "label" extra is only written by the four-argument start, and only when non-empty; a
        // null or blank label falls back to the join_meeting string.
        title.text = if (label.isNullOrBlank()) getString(R.string.join_meeting) else label

        inputRoomCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // TextUtils.isEmpty checks only for null or zero length, so a field holding just
                // spaces still enables the button.
                joinButton.isEnabled = !TextUtils.isEmpty(s)
            }
        })

        // A room handed in by start(context, roomData) joins by its code and id.
        val roomData = intent.getBundleExtra("bundle")?.getSerializable("roomData") as MiteeRoom?
        roomCode = intent.getStringExtra("roomCode") ?: roomData?.room_code

        Log.d(TAG, "JoinMeetingActivity create with roomCode:" + roomCode)

        // Used only for joins started from the button; the automatic join below never passes it.
        val fileData: FileData? = intent?.getParcelableExtra("fileData")

        if (TextUtils.isEmpty(roomCode)) {
            joinButton.isEnabled = false
        } else {
            // setText fires afterTextChanged, which already enables the button before the explicit
            // assignment further down.
            inputRoomCode.setText(roomCode)

            // When the code came from the "roomCode" extra, roomData is null, so the helper gets a
            // null room id.
            joinMeeting(roomCode, roomData?.room_id)
            joinButton.isEnabled = true
        }

        joinButton.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                val code = inputRoomCode.text.toString()

                // Always passes a null room id, even when the screen was opened with a room, so a
                // button join goes by the typed code alone.
                joinMeeting(code, null, fileData)
            }
        })

        // Defaults to true, so only the four-argument start can hide the settings group.
        val congifEnable = intent.getBooleanExtra("config", true)

        val congifGroup = findViewById<Group>(R.id.congif_group)
        congifGroup.visibility = if (congifEnable) View.VISIBLE else View.GONE

        val configMic = findViewById<SwitchCompat>(R.id.config_mic)
        val configSpeaker = findViewById<SwitchCompat>(R.id.config_speaker)

        // The checked states are the inverse of the mute flags: if isMuteLocalAudio is true, the
        // mic switch starts unchecked, and turning it on stores false.
        configMic.isChecked = !FeatureConfig.getInstance().isMuteLocalAudio
        configSpeaker.isChecked = !FeatureConfig.getInstance().isMuteRemoteAudio

        // Attached after the initial isChecked assignments, so setting up the switches does not
        // write back to FeatureConfig.
        configMic.setOnCheckedChangeListener { compoundButton, b ->
            FeatureConfig.getInstance().isMuteLocalAudio = !b
        }

        configSpeaker.setOnCheckedChangeListener { compoundButton, b ->
            FeatureConfig.getInstance().isMuteRemoteAudio = !b
        }
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onPause() {
        super.onPause()
    }

    private fun joinMeeting(roomCode: String?, roomId: String?, fileData: FileData? = null) {
        if (joinHelper == null) {
            joinHelper = JoinMeetingHelper(this)

            joinHelper?.setCallback(object : JoinMeetingCallback {
                override fun onJoinMeetingStart() {
                    Log.d(TAG, "onJoinMeetingStart")

                    // runOnUiThread applies the button change on the main thread, whatever thread
                    // the helper calls back on.
                    this@JoinMeetingActivity.runOnUiThread {
                        joinButton.start()
                    }
                }

                override fun onJoinMeetingEnd(success: Boolean, message: String) {
                    Log.d(TAG, "onJoinMeetingEnd success=" + success)

                    this@JoinMeetingActivity.runOnUiThread {
                        joinButton.complete()
                        // On failure the screen stays open with the button restored, so the user
                        // can edit the code and try again.
                        if (success) {
                            finish()
                        }
                    }
                }

                override fun onJoinMeetingFail(error: Int, message: String?) {

                }
            });
        }

        joinHelper?.joinMeeting(roomCode, roomId, fileData)
    }

    /**
     * Also called from onDestroy, so the loading indicator is dismissed whether the screen closes
     * itself or is destroyed.
     */
    override fun finish() {
        dismissLoading()
        super.finish()
    }

    override fun onDestroy() {
        dismissLoading()
        super.onDestroy()
    }

    companion object {
        fun start(context: Context) {
            var intent = Intent().apply {
                setClass(context, JoinMeetingActivity::class.java)
            }
            context.startActivity(intent)
        }

        fun start(context: Context, roomCode: String?) {
            var intent = Intent().apply {
                setClass(context, JoinMeetingActivity::class.java)
                // An empty code is left out, so onCreate reads null and waits for input with the
                // button disabled.
                if (!TextUtils.isEmpty(roomCode)) {
                    putExtra("roomCode", roomCode)
                }
            }
            context.startActivity(intent)
        }

        fun start(context: Context, roomData: MiteeRoom?) {

            // A null room starts nothing; otherwise the room is wrapped in a Bundle under
            // "roomData", which is the path onCreate reads.
            if (roomData != null) {
                var intent = Intent().apply {
                    setClass(context, JoinMeetingActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("roomData", roomData)
                    putExtra("bundle", bundle)
                }
                context.startActivity(intent)
            }
        }

        fun start(context: Context, label: String?, config: Boolean, fileData: FileData?) {
             var intent = Intent().apply {
                 setClass(context, JoinMeetingActivity::class.java)

                 if (!TextUtils.isEmpty(label)) {
                     putExtra("label", label)
                 }

                 // The cast selects the Parcelable overload of putExtra, so a null fileData is
                 // still stored and is read back through getParcelableExtra.
                 putExtra("fileData", fileData as Parcelable?)
                 putExtra("config", config)
             }
             context.startActivity(intent)
        }
    }
}
