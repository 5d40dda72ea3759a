/*
 * Invites a phone number into a booked room from a dialog with a custom keypad. setOrderPhoneInfo
 * stores the room id both in a field and in the fragment arguments, and onViewCreated reads it
 * back from the arguments. Submitting puts the keypad into its loading state and runs a
 * synchronous HTTP call on an IO coroutine. The result is then posted to the UI thread, which
 * either shows an error message or records the number in phone history, shows a toast and
 * dismisses the dialog.
 */
package com.selsarix.miitee.meeting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.selsarix.miitee.R
import com.selsarix.miitee.meeting.view.MiiteeKeyboardView
import com.selsarix.miitee.order.room.HistoryPhone
import com.selsarix.miitee.order.room.HistoryPhoneManager
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.method.wrapper.RoomHttpMethodWrapper
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.user.UserInfoHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.LinkedList

class JoinOrderDialog : DialogFragment() {
    private var keyboardView: MiiteeKeyboardView? = null
    private var joinErrTv: TextView? = null
    private var tipLine: View? = null
    private var errColor = 0
    private var roomId = ""
    private var phoneTv: TextView? = null

    companion object {
        private const val KEY_ROOM_ID = "join_order_room_id"

        /**
         * Arguments given here are kept; setOrderPhoneInfo later adds the room id to this same
         * bundle.
         */
        fun newInstance(args: Bundle) = JoinOrderDialog().apply { arguments = args }
    }

    /**
     * The booked room a phone number is invited into; the code and group aren't needed for it.
     */
    fun setOrderPhoneInfo(roomId: String, roomCode: String, groupId: String) {
        // If there are no arguments yet, a new bundle is created so the id still reaches
        // onViewCreated.
        this.roomId = roomId
        (arguments ?: Bundle().also { arguments = it }).putString(KEY_ROOM_ID, roomId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_join_order, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A stored argument overrides the field, so the room id is restored from the bundle
        // whenever the fragment is recreated.
        arguments?.getString(KEY_ROOM_ID)?.let { roomId = it }
        phoneTv = view.findViewById(R.id.order_phone)
        joinErrTv = view.findViewById(R.id.order_join_err)
        tipLine = view.findViewById(R.id.order_tip_line)
        errColor = ContextCompat.getColor(requireContext(), R.color.miitee_join_err)
        keyboardView = view.findViewById(R.id.keyboard)
        // An 11-digit phone number; the invite button turns on with the 11th digit.
        keyboardView?.setCountAndAdjustText(11, getString(R.string.miitee_invite), true)
        keyboardView?.callback = object : MiiteeKeyboardView.OnInputCallback {
            override fun onContentChanged(numbers: LinkedList<String>) {
                // The keypad passes its whole digit list on every change, so the label is rebuilt
                // from scratch, and any earlier error text is hidden.
                phoneTv?.text = numbers.joinToString("")
                joinErrTv?.visibility = View.GONE
            }

            override fun onSubmitClick(numbers: List<String>) {
                // The loading state lasts until completeLoading runs on either branch of the
                // request.
                keyboardView?.startLoading()
                joinOrderRoomByPhone(numbers.joinToString(""))
            }
        }
    }

    private fun joinOrderRoomByPhone(mobile: String) {
        // GlobalScope isn't tied to this dialog's lifecycle, so each UI-thread block below checks
        // isAdded before touching views or resources.
        GlobalScope.launch(Dispatchers.IO) {
            val bean = HttpApi.get<RoomHttpMethodWrapper>(HttpModule.ROOM).joinMiteeRoomByPhoneSyn(
                UserInfoHelper.getMiteeUserInfo().access_token, roomId, mobile
            )

            // A null response is treated the same as one that isn't a success.
            if (bean == null || !bean.isSuccess) { // 加入失败
                MiteeUIThread.execute {
                    // Once the dialog is detached, getString would throw, so the whole update is
                    // skipped.
                    if (!isAdded) return@execute
                    keyboardView?.completeLoading()
                    if (null != joinErrTv) {
                        joinErrTv?.visibility = View.VISIBLE
                    }
                    tipLine?.setBackgroundColor(errColor)

                    // Transport error codes map to specific messages and 470001 gets the
                    // invite-failed text. Every other case falls through to the generic message,
                    // for example a null bean or a server code of 500.
                    if ((bean != null) && (bean.code == MiteeBaseResp.Miitee_ConnectException || bean.code == MiteeBaseResp.Miitee_NetworkNotConnected || bean.code == MiteeBaseResp.Miitee_SocketException || bean.code == MiteeBaseResp.Miitee_SocketTimeoutException)) { // 网络异常
                        joinErrTv?.text = getString(R.string.fail_network_not_connect_exception)
                    } else if ((bean != null) && (bean.code == MiteeBaseResp.Miitee_ParseException)) { // 解析异常
                        joinErrTv?.text = getString(R.string.fail_parse_exception)
                    } else if ((bean != null) && (bean.code == MiteeBaseResp.Miitee_SSLHandshakeException)) { // 握手异常
                        joinErrTv?.text = getString(R.string.fail_ssl_handshake_exception)
                    } else if ((bean != null) && (bean.code == 470001)) { // 邀请失败
                        joinErrTv?.text = getString(R.string.invite_miitee_fail)
                    } else { // 加入会议失败
                        joinErrTv?.text = getString(R.string.fail_meeting)
                    }
                }

            } else { // 加入成功
                // This runs on the IO thread. The number is added to history only when no entry
                // for it exists, so inviting the same number twice keeps a single record.
                val bean = HistoryPhoneManager.getHistoryPhone(getContext(), mobile)
                if (null == bean) {
                    val historyPhone = HistoryPhone()
                    historyPhone.phoneName = mobile

                    HistoryPhoneManager.addHistoryPhone(getContext(), historyPhone)
                }

                MiteeUIThread.execute {
                    if (!isAdded) return@execute
                    ToastUtils.getInstance()
                        .showGlobalLong(getString(R.string.miitee_join))
                    keyboardView?.completeLoading()

                    dismiss()
                }
            }
        }
    }
}
