/*
 * A container screen that shows a QR code and a horizontal strip of room members. When the view is
 * created it sets up the RecyclerView and fills the strip from the base class's `member` data. It
 * then requests a QR URL on a background coroutine and draws the resulting bitmap on the main
 * thread. The container is subscribed to EventBus from onCreate until onDestroy. Account changes
 * fetch the QR code again, and member-change events update a single member's call_status in place.
 */
package com.selsarix.mitee.container

import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.data.RoomMemberChanage
import com.selsarix.miitee.util.QrCodeGenerator
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.R
import com.selsarix.mitee.container.member.BaseDocLinearLayoutManager
import com.selsarix.mitee.container.member.HorizontalItemDecoration
import com.selsarix.mitee.container.member.TVMemberListAdapter
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.http.method.MeetingApi
import com.selsarix.mitee.member.MemberListHelper
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.event.AccountChangeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TVEmptyContainerNew : BaseEmptyContainer() {

    private var qrApplet: ImageView? = null
    private var qrLogo: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var memberListRecycler: RecyclerView? = null
    private var memberAdapter: TVMemberListAdapter? = null
    private var position = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration is paired with the unregister call in onDestroy, so both @Subscribe
        // handlers below receive events for the whole fragment lifetime, not only while the view
        // exists.
        EventBus.getDefault().register(this)
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.container_tv_empty, container, false)
    }

    public override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    public override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // A container switched by hide/show does not get onViewCreated again, so the member
            // strip is rebuilt every time it becomes visible.
            onMemberListLoaded()
        }
    }

    public override fun onResume() {
        super.onResume()
        // Only a MemberListHelper has refresh(); any other kind of `member` is left alone here.
        if (member is MemberListHelper) {
            Log.d(logTag, TVEmptyContainerNew::class.java.simpleName + " call member refresh onResume")
            (member as MemberListHelper).refresh()
        }
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        qrApplet = view.findViewById<ImageView>(R.id.qr_applet)
        qrLogo = view.findViewById<ImageView>(R.id.qr_logo)
        progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        memberListRecycler = view.findViewById<RecyclerView>(R.id.member_list_mew_rv)
        memberListRecycler?.layoutManager = BaseDocLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        // With no item animator, the notifyItemChanged calls in refreshMemberInfoUpdate update
        // rows without a change animation.
        memberListRecycler?.itemAnimator = null
        memberListRecycler?.setHasFixedSize(true)
        memberAdapter = TVMemberListAdapter()
        // The adapter starts with no members until onMemberListLoaded gives it a list.
        memberAdapter?.setMembers(null)
        memberListRecycler?.adapter = memberAdapter
        memberListRecycler?.addItemDecoration(HorizontalItemDecoration(UI.dp(0), UI.dp(40)))
        // The spinner stays visible until getApplet either shows the QR bitmap or gives up.
        progressBar?.visibility = View.VISIBLE
        onMemberListLoaded()
        getApplet()
        setupScrollListener()
    }

    private fun setupScrollListener() {
        memberListRecycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.d("hui1", "newState=$newState position=$position")
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Log.d("hui1", "dx=$dx dy=$dy")
            }
        })
    }

    private var retryCount = 0

    /**
     * The request runs only when miitee_id is non-null; otherwise the spinner stays visible.
     * Success needs isSuccess, non-null data and a non-empty url. The bitmap is built on the IO
     * thread, and only the view updates are posted to Main.
     */
    fun getApplet() {
        val showCode = UserManager.getImUserInfo().miitee_id
        Log.d(logTag, "-----------------------showCode=$showCode")
        showCode?.run {
            // GlobalScope is not tied to this fragment's lifecycle, which is why the view fields
            // are checked and isAdded is tested before touching views.
            GlobalScope.launch(Dispatchers.IO) {
                val network = ApiFactory.getEngine().create(HttpConfig2.MEETING) as MeetingApi?
                val qrUrlData = network?.getQrUrl(UserManager.getUserInfo()?.access_token, this@run)
                if (qrUrlData != null && qrUrlData.isSuccess && qrUrlData.data != null && !TextUtils.isEmpty(qrUrlData.data.url)) {
                    if (qrApplet == null) {
                        return@launch
                    }
                    Log.d(logTag, "---qrCodeUrl:${qrUrlData.data.url}")
                    val qrBitmap = QrCodeGenerator.generate(qrUrlData.data.url, UI.dp(187), UI.dp(187))
                    GlobalScope.launch(Dispatchers.Main) {
                        if (!isAdded) {
                            return@launch
                        }
                        qrApplet?.setImageBitmap(qrBitmap)
                        qrLogo?.setVisibility(View.VISIBLE)
                        progressBar?.setVisibility(View.GONE)
                    }
                } else {
                    Log.d(logTag, "SystemClock.elapsedRealtime() = " + SystemClock.elapsedRealtime() + " 1")
                    // Retry only shortly after boot; otherwise give up at once
                    if (SystemClock.elapsedRealtime() > 120000L) {
                        GlobalScope.launch(Dispatchers.Main) {
                            qrLogo?.setVisibility(View.GONE)
                            progressBar?.setVisibility(View.GONE)
                        }
                    } else {
                        // Trace of the retry path: the first failure sets the counter to 1 and the
                        // second to 2, and each of these retries after five seconds. The third
                        // failure reaches 3 and gives up, which makes three requests in all. The
                        // counter is a field, so the count carries over into later calls,
                        // including those made from onAccountChangeEvent.
                        retryCount++
                        delay(5000)
                        GlobalScope.launch(Dispatchers.Main) {
                            if (retryCount < 3) {
                                getApplet()
                            } else {
                                qrLogo?.setVisibility(View.GONE)
                                progressBar?.setVisibility(View.GONE)
                            }
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChangeEvent(event: AccountChangeEvent) {
        Log.d(logTag, "empty container : $event TVMeetingActivity, isAdded=$isAdded")
        // Events can arrive while the fragment is detached, so the QR code is requested only while
        // it is added.
        if (isAdded) {
            getApplet()
        }
    }

    /**
     * This runs on the main thread. ev.content is expected to be JSON with integer "id" and
     * "call_status". Malformed content is caught and the event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMemberInfoUpdate(ev: RoomMemberChanage) {
        Log.e(logTag, "rect refreshMemberInfoUpdate: $ev")
        if (TextUtils.isEmpty(ev.content)) {
            return
        }
        try {
            val contentJSON = JSON.parseObject(ev.content)
            // getInteger gives null for a missing key. A null id matches no member, so the event
            // then changes nothing.
            val id = contentJSON.getInteger("id")
            val call_status = contentJSON.getInteger("call_status")
            Log.d(logTag, "update id=" + id + ", call_status=" + call_status)
            // Every member whose id matches is updated, not just the first one found.
            memberAdapter?.members?.forEachIndexed { index, member1 ->
                // 检查是否有匹配的 id
                val memberId = member1.id
                if (id != null && memberId == id) {
                    Log.d(logTag, "find member in normal : $member1")
                    member1.call_status = call_status
                    // Passing a non-null payload routes the rebind through the adapter's payload
                    // overload of onBindViewHolder.
                    memberAdapter?.notifyItemChanged(index, Any())
                }
            }
        } catch (e: Exception) {
            Log.e(logTag, "refreshMemberInfoUpdate failed for content: ${ev.content}", e)
        }
    }

    /**
     * File preview changes have no effect on this container.
     */
    override fun onPreviewChanged(data: FilePreviewData?, flag: Boolean) {

    }

    /**
     * Status map updates are ignored here.
     */
    override fun onStatusMapUpdate(stateMap: Map<String, Int>?) {

    }

    /**
     * The strip is capped at eight cells. With 12 members, indices 0–6 are copied, and at index 7
     * a placeholder with memberType 1 and memberNumber 12 is added before the loop stops. With 8
     * or fewer members, all of them are shown as they are. If `members` is null, the adapter keeps
     * its previous list. Because the work runs in lifecycleScope, it is cancelled when the
     * lifecycle ends.
     */
    public override fun onMemberListLoaded() {
        lifecycleScope.launch(Dispatchers.Main) {
            val list: MutableList<MiteeRoomMember> = ArrayList<MiteeRoomMember>()
            val members = member?.members

            if (members != null) {
                if (members.size > 8) {
                    for (i in members.indices) {
                        if (i < 7) {
                            list.add(members.get(i))
                        } else {
                            val ut = MiteeRoomMember()
                            ut.memberType = 1
                            ut.memberNumber = members.size
                            list.add(ut)
                            break
                        }
                    }
                } else {
                    list.addAll(members)
                }
                memberAdapter?.setMembers(list)
            }
        }
    }

    /**
     * This hook has no behaviour in this container.
     */
    override fun deprecatedHook() {

    }
}
