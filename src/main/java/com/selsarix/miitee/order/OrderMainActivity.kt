/*
 * Lets the user fill in a meeting's topic, date, start time and place, then either books a new
 * meeting or changes an existing one through the room API. A caller launches it with start, which
 * packs values into a nested "bundle" extra. onCreate then reads them in resolverIntent, finds
 * views, fills them in initData and wires listeners, in that order, since each step relies on the
 * one before. The date and hour pickers write into the shared fields mYear, mMonth, mDay, mHour
 * and mMinute, from which the request's start is rebuilt. The network call runs on an IO
 * coroutine, while every UI change is sent back to the main dispatcher.
 */
package com.selsarix.miitee.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.event.OrderMeetingChangeEvent
import com.selsarix.miitee.order.picker.contract.OnDatePickedListener
import com.selsarix.miitee.order.picker.contract.OnTimeSelectedListener
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.utils.CalendarUtils
import com.selsarix.mitee.user.UserInfoHelper

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class OrderMainActivity: BaseActivity() {

    companion object {
        const val TAG = "orderMain"

        /**
         * Opens the screen with an empty bundle, so resolverIntent finds no startTime and falls
         * back to the rounded default slot; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
         * start it.
         */
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, OrderMainActivity::class.java)
            val bundle = Bundle()
            intent.putExtra("bundle", bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * startTime is stored only when non-empty, so an empty one is read back as the "" default
         * and replaced by the computed slot; updateOrder decides whether the button later calls
         * updateOrder or createOrder.
         */
        fun start(context: Context, topic: String, startTime: String?, endTime: String, location: String?, roomId: String?, updateOrder: Boolean = false) {
            val intent = Intent()
            intent.setClass(context, OrderMainActivity::class.java)
            val bundle = Bundle()
            intent.putExtra("bundle", bundle)
            bundle.putString("topic", topic)
            if (!TextUtils.isEmpty(startTime)) {
                bundle.putString("startTime", startTime)
            }
            bundle.putString("endTime", endTime)
            bundle.putString("location", location)
            bundle.putString("roomId", roomId)
            bundle.putBoolean("updateOrder", updateOrder)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Raw strings from the launch bundle; startTime and endTime are replaced by a computed slot
     * when no start is given, and startTime is rewritten by both pickers.
     */
    private var topic: String? = null
    private var startTime: String? = null
    private var endTime: String? = null
    private var location: String? = null
    private var roomId: String? = null
    /**
     * Chooses between the two submit paths; this property shares its name with the updateOrder()
     * method, and the click handler reads the property and calls the method.
     */
    internal var updateOrder = false

    private var settingEndYear: Int = 0
    private var settingStartYear: Int = 0
    /**
     * The date and time the user has chosen. mMonth is zero-based as in Calendar.MONTH, and all
     * five stay 0 if the bundle is missing or its startTime cannot be parsed.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mHour: Int = 0
    private var mMinute: Int = 0
    private var meetingStartHour: Int = 0
    private var meetingStartMinute: Int = 0
    private var isSameYear: Boolean = false // 是否是同一年

    private lateinit var orderBack: ImageView
    private lateinit var orderTitle: TextView
    internal lateinit var orderTheme: EditText
    internal lateinit var orderStartTime: TextView
    private lateinit var orderTimeLayout: ConstraintLayout
    private lateinit var orderTime: TextView
    private lateinit var orderTimeOfHour: TextView
    private lateinit var orderEndTime: TextView
    private lateinit var orderLabel: TextView
    private lateinit var orderLocation: EditText
    internal lateinit var orderCreateMeeting: TextView
    /**
     * Meeting length sent to the API. It is set only in resolverIntent from the start and end
     * strings, so picking a new start keeps the old length, and it stays 0 if either string is
     * empty.
     */
    private var meetingTime: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.translucent(this@OrderMainActivity)
        StatusBarHelper.setStatusBarLightMode(this@OrderMainActivity)
        setContentView(R.layout.activity_order_main)
        // Keeps the display on while this screen is open; onDestroy clears the flag again.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        resolverIntent()
        initView()
        initData()
        initListener()
    }

    /**
     * Reads the launch extras and derives the time fields; it must run before initData, which
     * shows these values.
     */
    private fun resolverIntent() {
        val bundle = intent.getBundleExtra("bundle")
        bundle?.let {
            try {
                topic = it.getString("topic")
                startTime = it.getString("startTime", "")
                endTime = it.getString("endTime", "")
                location = it.getString("location")
                roomId = it.getString("roomId")
                updateOrder = it.getBoolean("updateOrder", false)

                // 如果没有传递时间，则定义默认的时间
                if (TextUtils.isEmpty(startTime)) {
                    val calendar = Calendar.getInstance()
                    // Rounds to the next half hour: 10:10 becomes 10:30 and 10:40 becomes 11:00,
                    // and 23:40 moves to 00:00 of the next day because add carries into the date.
                    // The end is set 45 minutes later, e.g. 11:45 for an 11:00 start.
                    if (calendar.get(Calendar.MINUTE) >= 30) {
                        calendar.add(Calendar.HOUR_OF_DAY, 1)
                        calendar.set(Calendar.MINUTE, 0)
                    } else {
                        calendar.set(Calendar.MINUTE, 30)
                    }
                    startTime = CalendarUtils.getTime(calendar.time)
                    calendar.add(Calendar.MINUTE, 45)
                    endTime = CalendarUtils.getTime(calendar.time)
                }

                if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                    // getOrderTimeMinute turns the start and end pair into the duration; for the
                    // computed default it is derived from the 45-minute gap.
                    meetingTime = CalendarUtils.getOrderTimeMinute(startTime!!, endTime!!)
                }

                val calendar = Calendar.getInstance()
                // Parses the start string back into a Calendar to seed the picker fields;
                // Calendar.MONTH gives 0 for January, which matches the month - 1 step in
                // pickerWeekShow.
                calendar.time = CalendarUtils.getOrderStartTimeByDate(startTime!!)
                mYear = calendar.get(Calendar.YEAR)
                mMonth = calendar.get(Calendar.MONTH)
                mDay = calendar.get(Calendar.DAY_OF_MONTH)
                mHour = calendar.get(Calendar.HOUR_OF_DAY)
                mMinute = calendar.get(Calendar.MINUTE)
                Log.d(TAG, "meetingTime = $meetingTime mYear = $mYear mMonth = $mMonth mDay = $mDay")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initView() {
        orderBack = findViewById(R.id.orderBack)
        orderTitle = findViewById(R.id.orderTitle)
        orderTheme = findViewById(R.id.orderTheme)
        orderStartTime = findViewById(R.id.orderStartTime)
        orderTimeLayout = findViewById(R.id.orderTimeLayout)
        orderTime = findViewById(R.id.orderTime)
        orderTimeOfHour = findViewById(R.id.orderTimeOfHour)
        orderEndTime = findViewById(R.id.orderEndTime)
        orderLabel = findViewById(R.id.orderLabel)
        orderLocation = findViewById(R.id.orderLocation)
        orderCreateMeeting = findViewById(R.id.orderCreateMeeting)
    }

    private fun initData() {
        // The submit button starts enabled only when a topic was passed in; the text watcher
        // enables it later once the user types one.
        if (!TextUtils.isEmpty(topic)) {
            orderTheme.setText(topic)
            orderCreateMeeting.setEnabled(true)
            orderCreateMeeting.setBackgroundResource(R.drawable.bg_ff6680ff_round_12)
        } else {
            orderCreateMeeting.setEnabled(false)
            orderCreateMeeting.setBackgroundResource(R.drawable.bg_loading_button_unable)
        }

        if (!TextUtils.isEmpty(startTime)) {
            orderStartTime.text = CalendarUtils.getDateTime(startTime!!)
        }

        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            orderTime.text = CalendarUtils.getOrderTime(startTime!!, endTime!!)
            orderEndTime.text = String.format(getString(R.string.miitee_end_for_paramter), CalendarUtils.getEndTime(endTime!!))
            // orderLabel is shown or hidden by getOrderFocus's result for the start and end pair;
            // without both strings it keeps its layout visibility.
            if (CalendarUtils.getOrderFocus(startTime!!, endTime!!)) {
                orderLabel.visibility = View.VISIBLE
            } else {
                orderLabel.visibility = View.GONE
            }
        }

        // Formats the seeded hour and minute with two digits each, e.g. 9 and 5 give 09:05; with
        // no bundle this shows 00:00.
        orderTimeOfHour.text = String.format("%02d:%02d", mHour, mMinute)

        if (!TextUtils.isEmpty(location)) {
            orderLocation.setText(location)
        }

        orderCreateMeeting.text = if(updateOrder) getString(R.string.miitee_adjust_order) else getString(R.string.miitee_create_order_btn)
        // orderCreateMeeting matches none of the three fields, so this takes the else branch and
        // resets all of them to the white outline with black text.
        setBackGroundForWidget(orderCreateMeeting)
    }

    private fun initListener() {
        // Finishes on the first ACTION_DOWN rather than on a full click. Returning the activity's
        // onTouchEvent result means the view's own touch handling runs only when that result is
        // false.
        orderBack.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    finish()
                }

                return super@OrderMainActivity.onTouchEvent(event)
            }
        })

        // Highlights the topic field when touched. The result is passed through as for the back
        // button, so the EditText still gets its own handling, focus and keyboard, whenever the
        // activity's onTouchEvent returns false.
        orderTheme.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    setBackGroundForWidget(orderTheme)
                }

                return super@OrderMainActivity.onTouchEvent(event)
            }
        })

        orderTheme.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Enables the button only once, on the first non-empty text. Clearing the topic
                // does not disable it again, so the click handler checks for emptiness itself.
                if (!TextUtils.isEmpty(orderTheme.text) && !orderCreateMeeting.isEnabled) {
                    orderCreateMeeting.isEnabled = true
                    orderCreateMeeting.setBackgroundResource(R.drawable.bg_ff6680ff_round_6)
                }
            }
        })

        orderStartTime.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    setBackGroundForWidget(orderStartTime)
                    hideShowKeyboard()
                    pickerWeekShow()
                }

                // Returning true consumes every event, so this field never takes focus itself; the
                // keyboard is hidden first so it does not stay over the date dialog.
                return true
            }
        })

        orderTimeOfHour.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    setBackGroundForWidget(orderTimeOfHour)
                    hideShowKeyboard()
                    pickerMeetingTimeShow()
                }

                // Works like the date field: the touch is consumed, the keyboard is hidden, then
                // the hour-and-minute dialog opens.
                return true
            }
        })

        orderCreateMeeting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                orderCreateMeeting.requestFocus()
                Log.d(TAG, "---orderCreateMeeting on click")
                // Both checks read the views, not the fields: the topic must be typed, and the
                // date text is non-empty whenever initData had a startTime or the date picker has
                // run.
                if (TextUtils.isEmpty(orderTheme.text)) {
                    ToastUtils.getInstance().showGlobalLong(getString(R.string.miitee_meeting_topic_not_null))
                    return
                }

                if (TextUtils.isEmpty(orderStartTime.text)) {
                    ToastUtils.getInstance().showGlobalLong(getString(R.string.miitee_meeting_time_not_null))
                    return
                }

                // createOrder and updateOrder make a blocking network call, so they run on the IO
                // dispatcher; each posts its own UI work back to Main.
                GlobalScope.launch(Dispatchers.IO) {
                    if(!updateOrder) {
                        createOrder()
                    } else {
                        updateOrder()
                    }
                }
            }
        })
    }

    /**
     * Gives a blue outline and blue text to whichever of the topic, date and hour fields was
     * touched, and resets the other two to a white outline and black text; any other view resets
     * all three.
     */
    private fun setBackGroundForWidget(v: View) {
        val black = ContextCompat.getColor(this, R.color.black)
        val blue = ContextCompat.getColor(this, R.color.color_6680FF)
        when (v) {
            orderTheme -> {
                orderTheme.setBackgroundResource(R.drawable.bg_blue_stroke_round_12)
                orderStartTime.setBackgroundResource(R.drawable.bg_white_stroke_round_12)
                orderTimeOfHour.setBackgroundResource(R.drawable.bg_white_stroke_round_12)
                orderTheme.setTextColor(blue)
                orderStartTime.setTextColor(black)
                orderTimeOfHour.setTextColor(black)
            }
            orderStartTime -> {
                orderStartTime.setBackgroundResource(R.drawable.bg_blue_stroke_round_12)
                orderTheme.setBackgroundResource(R.drawable.bg_white_stroke_round_12)
                orderTimeOfHour.setBackgroundResource(R.drawable.bg_white_stroke_round_12)
                orderTheme.setTextColor(black)
                orderStartTime.setTextColor(blue)
                orderTimeOfHour.setTextColor(black)
            }
            orderTimeOfHour -> {
                orderTimeOfHour.setBackgroundResource(R.drawable.bg_blue_stroke_round_12)
                orderStartTime.setBackgroundResource(R.drawable.bg_white_stroke_round_12)
                orderTheme.setBackgroundResource(R.drawable.bg_white_stroke_round_12)
                orderTheme.setTextColor(black)
                orderStartTime.setTextColor(black)
                orderTimeOfHour.setTextColor(blue)
            }
            else -> {
                orderTimeOfHour.setBackgroundResource(R.drawable.bg_white_stroke_round_12)
                orderStartTime.setBackgroundResource(R.drawable.bg_white_stroke_round_12)
                orderTheme.setBackgroundResource(R.drawable.bg_white_stroke_round_12)
                orderTheme.setTextColor(black)
                orderStartTime.setTextColor(black)
                orderTimeOfHour.setTextColor(black)
            }
        }
    }

    internal fun updateOrder() {
        // Queued on Main before the request starts, so the loading view shows while this IO
        // coroutine waits; the dismiss is queued later on the same dispatcher and so runs after
        // the show.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading(getString(R.string.miitee_adjust_meeting_tips))
        }
        val calendar = Calendar.getInstance()
        // Rebuilds the start from the picker fields; seconds and milliseconds are not set and keep
        // the values from the moment Calendar.getInstance was called.
        calendar.set(mYear, mMonth, mDay, mHour, mMinute)
        val startTime = CalendarUtils.getTime(calendar.time)
        // roomId names the meeting to change. A null result from HttpApi.get makes the response
        // null, which falls into the failure toast.
        val miteeBaseResp = HttpApi.get(HttpModule.ROOM)?.updateMiteeRoomSyn(UserInfoHelper.getMiteeUserInfo().access_token, 11, roomId, orderTheme.text.toString(),
                startTime, meetingTime, orderLocation.text.toString())
        GlobalScope.launch(Dispatchers.Main) {
            dismissLoading()
        }
        // On success, listeners get an OrderMeetingChangeEvent with the new topic, start, duration
        // and place before the screen closes; on failure the screen stays open so the user can try
        // again.
        if (miteeBaseResp != null && miteeBaseResp.isSuccess()) {
            GlobalScope.launch(Dispatchers.Main) {
                ToastUtils.getInstance().showGlobalLong(getString(R.string.miitee_adjust_order_success))
                val orderMeetingChangeEvent = OrderMeetingChangeEvent()
                orderMeetingChangeEvent.setTopic(orderTheme.text.toString())
                // this@ picks the startTime field, which both pickers update. It is not the local
                // string rebuilt from mYear..mMinute above.
                orderMeetingChangeEvent.setStart(this@OrderMainActivity.startTime)
                orderMeetingChangeEvent.setDuration(meetingTime)
                orderMeetingChangeEvent.setPlace(orderLocation.text.toString())
                EventBus.getDefault().post(orderMeetingChangeEvent)

                finish()
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                ToastUtils.getInstance().showGlobalLong(getString(R.string.miitee_adjust_order_failure))
            }
        }
    }

    internal fun createOrder() {
        GlobalScope.launch(Dispatchers.Main) {
            showLoading(getString(R.string.miitee_create_order_tips))
        }
        val calendar = Calendar.getInstance()
        // Same start rebuild as in updateOrder, from the picker fields.
        calendar.set(mYear, mMonth, mDay, mHour, mMinute)
        val startTime = CalendarUtils.getTime(calendar.time)
        val miteeBaseResp = HttpApi.get(HttpModule.ROOM)?.createMiteeRoomSyn(UserInfoHelper.getMiteeUserInfo().access_token, MiteeRoom.ROOM_TYPE_ORDER_MEETING, orderTheme.text.toString(),
                startTime, meetingTime, orderLocation.text.toString())
        GlobalScope.launch(Dispatchers.Main) {
            dismissLoading()
        }
        // Success also needs data, which is handed to OrderDetailActivity; this screen then
        // finishes, so back does not return to it. A null response, an error or missing data all
        // show the failure toast.
        if (miteeBaseResp != null && miteeBaseResp.isSuccess() && miteeBaseResp.data != null) {
            GlobalScope.launch(Dispatchers.Main) {
                ToastUtils.getInstance().showGlobalLong(getString(R.string.miitee_order_meeting_order_success))
                OrderDetailActivity.start(this@OrderMainActivity, miteeBaseResp.data)
                finish()
            }

        } else {
            GlobalScope.launch(Dispatchers.Main) {
                ToastUtils.getInstance().showGlobalLong(getString(R.string.miitee_order_failure))
            }
        }
    }

    private fun showPickerMeetingTime() {
        hideShowKeyboard()
        pickerMeetingTimeShow()
    }

    private fun hideShowKeyboard() {
        // The window token comes from the focused view; with nothing focused there is no keyboard
        // to hide, so nothing happens.
        val view = currentFocus
        view?.let {
            val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (inputMethodManager.isActive) {
                inputMethodManager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    private fun pickerWeekShow() {
        PickerDialogHelper.pickerDate(this, object : OnDatePickedListener {
            override fun onDatePicked(year: Int, month: Int, day: Int) {
                Log.d(TAG, "year=$year month=$month day=$day")
                mYear = year
                // The picker's month is 1-based while Calendar's is 0-based: a pick of 3 becomes
                // 2, which Calendar.set reads as March.
                mMonth = month - 1
                mDay = day

                val calendar = Calendar.getInstance()
                // Hour and minute are kept from earlier picks, so only the date part of the start
                // changes.
                calendar.set(mYear, mMonth, mDay, mHour, mMinute)
                orderStartTime.text = CalendarUtils.getDateTime(calendar.time)
                // Both the date picker and the hour picker refresh the startTime string.
                startTime = CalendarUtils.getDateTimeForStartTime(calendar.time)
            }
        }, mYear, mMonth, mDay)
    }

    private fun pickerMeetingTimeShow() {
        PickerDialogHelper.pickerDateTimeOfHour(this, object : OnTimeSelectedListener {
            override fun onTimeSelected(hour: Int, minute: Int, second: Int) {
                Log.d(TAG, "hour=$hour minute=$minute second=$second")
                // The seconds value is ignored, and the date fields stay as last picked, so only
                // the time of day changes.
                mHour = hour
                mMinute = minute

                val calendar = Calendar.getInstance()
                calendar.set(mYear, mMonth, mDay, mHour, mMinute)
                orderTimeOfHour.text = CalendarUtils.getTimeOfHour(calendar.time)
                startTime = CalendarUtils.getDateTimeForStartTime(calendar.time)
            }
        }, mYear,mMonth, mDay, mHour, mMinute)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the keep-screen-on flag added in onCreate.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
