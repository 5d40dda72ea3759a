/*
 * Renders the home screen's top bar: avatar and nickname, a scan icon, an upgrade dot and a
 * create-room button. The constructor inflates the layout, caches the child views and wires the
 * clicks. Callers then drive visibility and labels through the setters, and call resume to refresh
 * the user area. updateLoginView reads the current user from UserInfoHelper and hands the avatar
 * to loadAvatar, which loads it with Glide. While the bar is attached to a window it is registered
 * on the default EventBus, so an AccountChangeEvent that carries user info re-runs the same
 * refresh as resume.
 */
package com.selsarix.miitee.homepage

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.selsarix.miitee.R
import com.selsarix.miitee.advance.dev.DevUserUtils
import com.selsarix.miitee.component.image.RoundedImageView
import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.miitee.login.LoginActivity
import com.selsarix.miitee.newscan.MiiteeScreenOpActivity
import com.selsarix.miitee.user.MyCenterActivity
import com.selsarix.miitee.util.FastClick
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.user.UserInfoHelper
import com.selsarix.mitee.user.event.AccountChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopStatusBar : FrameLayout, View.OnClickListener {

    companion object {
        val TAG = "MiteeUI"
    }

    private var ivHead: RoundedImageView? = null
    private var userInfoLayout: View? = null
    private var tvNickName: TextView? = null
    private var scan: ImageView? = null
    var fm: FragmentManager? = null
    private var upgradeDot: View? = null
    private var createRoom: TextView? = null
    /**
     * Kept from the constructor and used as the source context when starting the login and
     * personal center screens.
     */
    private val initContext: Context
    private var useAccount: Boolean= true
    /**
     * One instance is shared by the scan and user-info handlers, so both consult the same
     * FastClick guard.
     */
    var fastClick =  FastClick()


    fun setScanListener(listener: MiteeScanDialogFragment.CustomScanResultListener) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.initContext = context
        LayoutInflater.from(context).inflate(R.layout.layout_top_status_bar,this,true)
        ivHead =findViewById(R.id.iv_head)
        userInfoLayout =findViewById(R.id.user_info)
        tvNickName = findViewById(R.id.tv_nick_name)
        scan = findViewById(R.id.scan)
        upgradeDot = findViewById(R.id.upgrade_dot)
        createRoom = findViewById(R.id.create_room)
        userInfoLayout?.setOnClickListener(this)
        // A scan tap only proceeds once a FragmentManager has been assigned to fm; while fm is
        // null the tap does nothing.
        scan?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                if(fm != null){
                    startScan()
                }
            }
        })
        val ta = context.obtainStyledAttributes(attrs, R.styleable.mitee_attr)
        // Reads the first attribute of the mitee_attr styleable and falls back to true when the
        // XML omits it.
        useAccount = ta.getBoolean(0,true)
        if(ta != null)  ta.recycle()
    }


    fun startScan() {
        // When isFaskClick returns true the tap is dropped; otherwise the screen-op activity
        // starts.
        if(fastClick.isFaskClick()){
            return
        }else{
            MiiteeScreenOpActivity.start(context)
        }
    }

    fun resume() {
        updateLoginView()
    }

    fun setScanVisible(visible: Boolean) {
        scan?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The create button shows once a caller takes its clicks; with a booked room it enters that room.
     */
    fun setCreateMeetingCallBack(callBack: () -> Unit) {
        createRoom?.visibility = View.VISIBLE
        createRoom?.setOnClickListener { callBack() }
    }

    fun setCreateRoomBtnStatus(hasOrderRoom: Boolean) {
        createRoom?.setText(if (hasOrderRoom) R.string.order_meeting else R.string.quick_meeting)
    }

    fun reset() {
        setCreateRoomBtnStatus(false)
    }

    fun setUpgradeDotVisible(visible: Boolean) {
        upgradeDot?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateLoginView() {
        val userInfo = UserInfoHelper.getImUserInfo()
        if (userInfo != null) {
            // An empty nickname leaves the current text as it is rather than clearing it.
            if(!TextUtils.isEmpty(userInfo.nickname)){
                tvNickName?.text = userInfo.nickname
                if (DevUserUtils.isDevUser()) {
                    tvNickName?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.dev_user_icon_corner, 0, 0, 0)
                }
                tvNickName?.invalidate()
            }
            var avatar = userInfo.avatar
            if(TextUtils.isEmpty(avatar)){
                loadAvatar(null)
            }else if(avatar.startsWith("https")){
                    loadAvatar(avatar)
            }else if(avatar.startsWith("http")){
                    loadAvatar(avatar.replaceFirst(Regex("http"), "https"))
            }
        } else {
            // With no user info, the sign-in prompt and the default head image replace whatever
            // the previous user left behind.
            tvNickName!!.text = context.getString(R.string.miitee_click_register_login)
            Glide.with(this).load(R.drawable.icon_mine_default_head).into(ivHead!!)
        }
        // 非生产环境，将用户名称颜色设置为红色字体
        val current = HttpConfig.getCurrent()
        if (!current.isRelease) {
            tvNickName?.setTextColor(Color.RED)
        }
    }

    private fun loadAvatar(url: String?) {
        Log.d(TAG, "resume loadAvatar : " + url)
        if(TextUtils.isEmpty(url)){
            Glide.with(this).load(R.drawable.icon_mine_default_unhead).into(ivHead!!)
        }else{
            // Placeholder and error both use the unhead drawable, so a slow or failed load shows
            // the same default; dontAnimate skips the transition animation.
            Glide.with(this).load(url).placeholder(R.drawable.icon_mine_default_unhead).error(R.drawable.icon_mine_default_unhead).dontAnimate().into(ivHead!!)
        }
    }

    override fun onClick(v: View?) {
        // 未登录指引去登录页
        if(TextUtils.isEmpty(UserInfoHelper.getSelsarixToken())){
            LoginActivity.start(initContext)
            return
        }
        when(v?.id){
            R.id.user_info -> {
                if (!fastClick.isFaskClick()) {
                    val intent = Intent(initContext, MyCenterActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on attach and unregistering on detach keeps the subscription active only
        // while the view is in a window.
        EventBus.getDefault().register(this)
    }


    /**
     * Events are delivered on the main thread, so resume can update views directly; events whose
     * imUserInfo is null are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onUserInfoChanged(ev: AccountChangeEvent){
       if(ev.imUserInfo != null) resume()
    }

}
