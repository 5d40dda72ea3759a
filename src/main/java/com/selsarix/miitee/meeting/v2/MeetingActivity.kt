package com.selsarix.miitee.meeting.v2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.meeting.v2.view.MeetingBottomWrapperPresenter
import com.selsarix.miitee.meeting.v2.view.MeetingContentWrapperPresenter
import com.selsarix.miitee.meeting.v2.view.MeetingHeaderPresenter
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.member.MemberListHelper
import com.tencent.trtc.TRTCCloud

class MeetingActivity : BaseActivity() {

    val TAG = "MiteeRoom"
    var groupInfo: MiteeRoom? = null
    var activityInfo: MiteeRoom? = null
    var groupId: String? = null
    var linkCode: String? = null
    var headerBar: MeetingHeaderPresenter? = null
    var contentWrapper: MeetingContentWrapperPresenter? = null
    var bottomWrapperLayout: MeetingBottomWrapperPresenter? = null
    lateinit var mTRTCCloud: TRTCCloud
    var memberListHelper: MemberListHelper? = null

    /**
     * Order matters: the presenters must exist before init() calls initMuteStatus on the header,
     * and parseIntent() must fill the room fields before init() reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "MeetingActivity onCreate ##")
        setContentView(R.layout.activity_meeting)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarDarkMode(this)
        initView()
        parseIntent()
        // Reads groupId and the room ids, so any of them left unset by the intent reaches
        // MemberListHelper as null.
        init()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initView() {
        initHeaderBar()
        initContentLayout()
        initBottomLayout()
    }

    private fun initHeaderBar() {
        headerBar = MeetingHeaderPresenter(this, findViewById(R.id.head_bar))
        headerBar?.initView()
        headerBar?.setOnClickListener(object : MeetingHeaderPresenter.onClickListener {
            override fun onHangUpMeeingClick(v: View) {
                Log.d(TAG, "onHangUpMeetingClick")
                // Hanging up only closes this screen.
                finish()
            }

            override fun onMicClick(v: View, reset: Boolean) {
                Log.d(TAG, "onMicClick")
            }

            override fun onSpeakerClick(v: View) {
                Log.d(TAG, "onSpeakerClick")
            }

            override fun onBackPressed(v: View) {
                Log.d(TAG, "onBackPressed")
            }

        })
    }

    private fun initContentLayout() {
        contentWrapper = MeetingContentWrapperPresenter(this, supportFragmentManager, findViewById(R.id.contentWrapper))
        contentWrapper?.initView()
    }

    private fun initBottomLayout() {
        bottomWrapperLayout = MeetingBottomWrapperPresenter(this, supportFragmentManager, findViewById(R.id.bottomWrapper))
        bottomWrapperLayout?.initView(MeetingDetailInfo())
    }

    private fun init() {
        // Uses the application context so the shared TRTC instance does not hold on to this
        // activity. Reading mTRTCCloud before this line throws, since it is lateinit.
        mTRTCCloud = TRTCCloud.sharedInstance(applicationContext);
        headerBar?.initMuteStatus()
        memberListHelper = MemberListHelper(groupId, activityInfo?.room_id, groupInfo?.activity_id)
    }

    private fun parseIntent() {
        // With no "bundle" extra every field below stays null instead of throwing.
        val bundle = intent.getBundleExtra("bundle")
        // Casting to the nullable type lets a missing entry give null; an entry of another type
        // still throws ClassCastException.
        groupInfo = bundle?.getSerializable("groupInfo") as MiteeRoom?
        activityInfo = bundle?.getSerializable("activityInfo") as MiteeRoom?
        linkCode = bundle?.getString("linkCode")
    }

    companion object {
        /**
         * Puts no extras, so parseIntent finds no bundle and all room fields stay null.
         */
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, MeetingActivity::class.java)
            context.startActivity(intent)
        }

        fun start(
            context: Context,
            groupInfo: MiteeRoom?,
            activityInfo: MiteeRoom?,
            linkCode: String? = null
        ) {
            val intent = Intent()
            intent.setClass(context, MeetingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
