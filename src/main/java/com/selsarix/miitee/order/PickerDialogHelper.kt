/*
 * Builds and shows wheel picker dialogs on the given OrderMainActivity: a start date with time, a
 * meeting hour and minute, a date, and a time of day. Each picker is fully configured before
 * show() is called. The selection goes back to the caller's listener, either through a forwarding
 * object that skips a null listener or by handing the listener to the picker directly. The first
 * two pickers set DialogConfig's style before the picker is constructed and hide its top line.
 */
package com.selsarix.miitee.order

import android.util.Log
import android.view.View
import com.selsarix.miitee.R
import com.selsarix.miitee.order.picker.DatePicker
import com.selsarix.miitee.order.picker.MeetingTimePicker
import com.selsarix.miitee.order.picker.TimePicker
import com.selsarix.miitee.order.picker.WeektimePicker
import com.selsarix.miitee.order.picker.base.DialogConfig
import com.selsarix.miitee.order.picker.contract.OnDatePickedListener
import com.selsarix.miitee.order.picker.contract.OnMeetingTimeSelectedListener
import com.selsarix.miitee.order.picker.contract.OnTimeSelectedListener
import com.selsarix.miitee.order.picker.contract.OnWeektimeSelectedListener
import com.selsarix.miitee.order.picker.entity.DateEntity
import com.selsarix.miitee.order.picker.entity.TimeEntity
import com.selsarix.miitee.order.picker.layout.DateWheelLayout
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

object PickerDialogHelper {

    fun pickerShow(activity: OrderMainActivity, weektimeSelectedListener: OnWeektimeSelectedListener?) {
        val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd")

        val curDate = Calendar.getInstance()
        val hour = curDate[Calendar.HOUR_OF_DAY]
        val min = curDate[Calendar.MINUTE]
        // After 23:30 the earliest selectable day becomes the next day, so at 23:45 the range
        // starts tomorrow, while at exactly 23:30 it still starts today.
        if (hour == 23 && min > 30) {
            curDate.add(Calendar.DAY_OF_YEAR, 1)
        }
        //开始时间最小为今天当前时间开始
        val minDate: String = formatter.format(curDate.getTime())

        //最大可以选到36个月后
        curDate.add(Calendar.MONTH, 36)
        // curDate has already been moved forward, so the upper bound is 36 months after the
        // earliest day rather than after the current moment.
        val maxDate : String = formatter.format(curDate.getTime())

        DialogConfig.setDialogStyle(2)
        val picker = WeektimePicker(activity)
        picker.setCanceledOnTouchOutside(false)
        picker.getTitleView().setText(activity.applicationContext.getString(R.string.miitee_start_time))
        picker.getTopLineView().setVisibility(View.GONE)
        val layout = picker.getWheelLayout()
        picker.setOnWeektimeSelectedListener(object :
            OnWeektimeSelectedListener {
            override fun onWeektimeSelected(
                date: String?,
                week: Int,
                hour: Int,
                minute: Int,
                timeDuring: Int,
                hour2:Int,minute2:Int) {
                // The wrapper passes all seven values on unchanged and does nothing when no
                // listener was given.
                if (weektimeSelectedListener!=null) {
                    weektimeSelectedListener.onWeektimeSelected(date,week,hour,minute,timeDuring,hour2,minute2)
                }
            }
        })

        layout.setCurtainEnabled(false)
        layout.setDateMode(0)
        layout.setTimeMode(0)
        // Both bounds are yyyy-MM-dd strings produced by the formatter above.
        layout.setRange(minDate,maxDate)

        // Empty labels leave the time columns without unit text, unlike pickerTime, which shows
        // hour and minute labels.
        layout.setTimeLabel("","","")

        //分钟间隔为15分钟
        layout.getTimeWheelLayout().setTimeStep(1,15,1);

        picker.show()
    }

    /**
     * 选择开会时间
     * @param activity OrderMainActivity
     * @param listener OnMeetingTimeSelectedListener
     */
    fun pickerTime(activity: OrderMainActivity, listener: OnMeetingTimeSelectedListener?, meetingTime : Int?) {
        DialogConfig.setDialogStyle(2)
        val picker = MeetingTimePicker(activity)
        picker.setCanceledOnTouchOutside(false)
        picker.getTitleView().setText(activity.applicationContext.getString(R.string.miitee_meeting_time_tips))
        picker.getTopLineView().setVisibility(View.GONE)
        val layout = picker.getWheelLayout()
        picker.setOnMeetingTimeSelectedListener(object : OnMeetingTimeSelectedListener {
            override fun onMeetingTimeSelected(hour: Int, minute : Int) {
                Log.d("orderMain", "hour:" + hour + ",minute:" + minute)
                if (listener != null) {
                    listener.onMeetingTimeSelected(hour, minute)
                }
            }
        })
        layout.setCurtainEnabled(false)
        layout.setTimeMode(0)

        layout.setTimeLabel(activity.applicationContext.getString(R.string.miitee_hour),activity.applicationContext.getString(R.string.miitee_minute),"")

        layout.setTimeStep(1,15,1)

        // meetingTime is a count of minutes split into hours and minutes, so 90 gives 1 hour and
        // 30 minutes. When it is null, the layout keeps its own default.
        if (meetingTime != null) {
            layout.setDefaultValue(TimeEntity.target(meetingTime / 60, meetingTime % 60, 0))
        }

        picker.show()
    }


    fun pickerDate(activity : OrderMainActivity,listener: OnDatePickedListener?,year: Int, month: Int, day : Int) {
        val picker = com.selsarix.miitee.order.picker.DatePicker(activity)
        val layout: DateWheelLayout = picker.getWheelLayout()
        layout.setDateMode(0)
        layout.setDateLabel("年","月","日")

        // month is taken zero-based, as Calendar gives it, and shifted to one-based here, so 0
        // becomes 1.
        layout.setDefaultValue(DateEntity.target(year, month + 1,day));

        // The listener, even if null, is handed straight to the picker with no wrapper.
        picker.setOnDatePickedListener(listener);

        picker.show()
    }

    fun pickerDateTimeOfHour(activity: OrderMainActivity,listener: OnTimeSelectedListener?,
        year: Int, month: Int, day:Int,hour:Int,minute:Int) {
        val picker = TimePicker(activity)


        val layout = picker.getWheelLayout()
        //默认选中传入的时间
        layout.setDefaultValue(TimeEntity.target(hour, minute, 0))
        //15分钟间隔
        layout.setTimeStep(1,15,1)

        // Unlike in pickerDate, the month is passed on without adding 1.
        layout.setSelectedTime(year,month , day);

        picker.setOnTimeSelectedListener (listener);

        picker.show()
    }

}
