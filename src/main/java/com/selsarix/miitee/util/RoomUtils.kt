/*
 * Turns server room timestamps into display strings: it parses them with MiteeRoom.sdf, then
 * formats with a today pattern or a date pattern chosen by isToday. Formatters are built lazily
 * from string resources on first use and cached in the object, and todayFormatSdf is shared by
 * both formatting methods. Any parse failure returns the input string unchanged.
 */
package com.selsarix.miitee.util

import android.content.Context

import com.selsarix.miitee.R
import com.selsarix.mitee.http.data.room.MiteeRoom

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object RoomUtils {

    /**
     * Built once per process from resources, so later resource changes do not reach these cached
     * formatters.
     */
    var detailSdf: SimpleDateFormat? = null
    var formatSdf: SimpleDateFormat? = null
    var todayFormatSdf: SimpleDateFormat? = null

    /**
     * Like getFormatRoomTime but uses the detail pattern for dates other than today; detailSdf is
     * created even when the date turns out to be today.
     */
    fun getRoomDetailTime(context: Context, time: String): String {
        if(detailSdf == null){
            detailSdf = SimpleDateFormat(context.resources.getString(R.string.room_detail_format), Locale.CHINA)
        }
        return try {
            val date = MiteeRoom.sdf.parse(time)
            // A null parse result throws on !!, and the catch turns that into the raw time string
            // as well.
            if(isToday(date!!)){
                if(todayFormatSdf == null){
                    todayFormatSdf = SimpleDateFormat(context.resources.getString(R.string.room_item_time_format_today), Locale.CHINA)
                }
                todayFormatSdf!!.format(date);
            }else{
                detailSdf!!.format(date);
            }
        } catch (e: java.lang.Exception) {
            time
        }
    }



    /**
     * 获取房间的开始时间
     */
    fun getRoomStartTime(miteeRoom: MiteeRoom): String{
        // ROOM_TYPE_ORDER_MEETING uses the appointment start_time when the whole chain is present and falls
        // back to create_time; every other type uses create_time.
        return if(miteeRoom.room_type == MiteeRoom.ROOM_TYPE_ORDER_MEETING){
            if(miteeRoom.extra != null && miteeRoom.extra.appointment != null && miteeRoom.extra.appointment.start_time != null){
                miteeRoom.extra.appointment.start_time
            }else{
                miteeRoom.create_time
            }
        }else{
            miteeRoom.create_time
        }
    }

    /**
     * A time from today uses the today pattern, one from yesterday the item pattern, and a string
     * MiteeRoom.sdf cannot parse comes back as given.
     */
    fun getFormatRoomTime(context: Context, time: String): String {
        if(formatSdf == null){
            formatSdf = SimpleDateFormat(context.resources.getString(R.string.room_item_time_format), Locale.CHINA)
        }
        return try {
            val date = MiteeRoom.sdf.parse(time)
            if(isToday(date!!)){
                if(todayFormatSdf == null){
                    todayFormatSdf = SimpleDateFormat(context.resources.getString(R.string.room_item_time_format_today), Locale.CHINA)
                }
                todayFormatSdf!!.format(date);
            }else{
                formatSdf!!.format(date);
            }
        } catch (e: java.lang.Exception) {
            time
        }
    }


    /**
     * Compares year, month and day-of-month in the device's default time zone, so times near
     * midnight depend on that zone.
     */
    fun isToday(date: Date): Boolean {
        val cal: Calendar = Calendar.getInstance()
        cal.setTime(date)
        val today = Date() //今天的时间
        val todayCal: Calendar = Calendar.getInstance()
        todayCal.setTime(today)
        return (todayCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && todayCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                && todayCal.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH))
    }

}
