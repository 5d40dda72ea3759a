/*
 * Turns server time strings in the "yyyy-MM-dd HH:mm:ss" pattern into display text, durations,
 * Date objects and millisecond values. Every method parses or formats through the shared
 * SimpleDateFormat fields declared at the top. Each one catches any failure, prints the stack
 * trace and returns a fixed fallback such as an empty string, zero, false or the current time.
 */
package com.selsarix.mitee.http.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object CalendarUtils {

    /**
     * This is the pattern every string-taking method expects as input; the other fields only shape
     * output.
     */
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val dateFormat = SimpleDateFormat("HH:mm")
    val weekFormat = SimpleDateFormat("HH:mm E")
    val sFormat = SimpleDateFormat("MM月dd日 E HH:mm")
    val mDFormat = SimpleDateFormat("MM月dd日")
    val sFormat2 = SimpleDateFormat("yyyy年MM月dd日 E")
    val sFormat3 = SimpleDateFormat("yyyy年M月d日 HH:mm")

    /**
     * The date part reads "今天" when startTime falls on the device's current year, month and day,
     * and uses the MM月dd日 form otherwise. For example, a start of 16:20 and an end of 17:00 on the
     * current day give "今天 16:20-17:00". Any parse failure returns "00-00".
     */
    fun getOrderToStartTime(startTime: String,endTime:String):String{
        try {
            val calendar = Calendar.getInstance()
            val currentMonth = calendar[Calendar.MONTH]
            val currentYear = calendar[Calendar.YEAR]
            val currentDate = calendar[Calendar.DAY_OF_MONTH]

            calendar.time = simpleDateFormat.parse(startTime)
            val orderYear = calendar[Calendar.YEAR]
            val orderMonth = calendar[Calendar.MONTH]
            val orderDate = calendar[Calendar.DAY_OF_MONTH]

            return (if (currentYear == orderYear && currentMonth == orderMonth && currentDate == orderDate) "今天" else mDFormat.format(
                simpleDateFormat.parse(startTime)
            )) +
                    " ${dateFormat.format(simpleDateFormat.parse(startTime))}-${dateFormat.format(simpleDateFormat.parse(endTime))}"

        }catch (e:Exception){
            e.printStackTrace()
            return "00-00"
        }

    }

    fun getWeekTime(time:String):String{
        try {
            return sFormat.format(simpleDateFormat.parse(time))
        }catch (e:Exception){
            e.printStackTrace()
            return ""
        }

    }

    fun getDateTime(time:Date):String{
        try {
            return sFormat2.format(time)
        }catch (e:Exception){
            e.printStackTrace()
            return ""
        }
    }

    fun getDateTimeForStartTime(time:Date):String{
        try {
            return simpleDateFormat.format(time)
        }catch (e:Exception){
            e.printStackTrace()
            return ""
        }
    }

    fun getDateTime(time:String):String{
        try {
            return sFormat2.format(simpleDateFormat.parse(time))
        }catch (e:Exception){
            e.printStackTrace()
            return ""
        }
    }

    fun getTimeOfHour(time:Date):String{
        try {
            return dateFormat.format(time)
        }catch (e:Exception){
            e.printStackTrace()
            return ""
        }
    }

    fun getEndTime(time:String):String{
        try {
            return dateFormat.format(simpleDateFormat.parse(time))
        }catch (e:Exception){
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Here "day" holds whole hours and "hour" holds the leftover minutes. A 90-minute span
     * (5,400,000 ms) gives day 1 and hour 30, so "1小时30分钟", while a 5-minute span gives "05分钟".
     */
    fun getOrderTime(startTime: String,endTime: String):String{
        return try {
            val diff = simpleDateFormat.parse(endTime).time - simpleDateFormat.parse(startTime).time
            val day = diff / 1000 / 3600
            val hour = diff / 1000 % 3600 / 60
            if (day == 0L) if (hour < 10) "0" + hour.toString() + "分钟" else hour.toString() + "分钟" else day.toString() + "小时" + hour.toString() + "分钟"
        } catch (e: Exception) {
            e.printStackTrace()
            "00小时00分钟"
        }

    }

    /**
     * Returns only the minutes beyond whole hours, so 90 minutes gives 30 and exactly 2 hours
     * gives 0.
     */
    fun getOrderTimeMinute(startTime: String,endTime: String):Int{
        return try {
            val diff = simpleDateFormat.parse(endTime).time - simpleDateFormat.parse(startTime).time
            val hour = diff / 1000 % 3600 / 60
            hour.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * On failure it returns a new Date holding the current time.
     */
    fun getOrderStartTimeByDate(startTime: String):Date{
        try {
            return Date(simpleDateFormat.parse(startTime).time)
        }catch (e:java.lang.Exception){
            e.printStackTrace()
            return Date()
        }
    }

    /**
     * Returns true only when the span is under one hour and its minutes equal 48, that is, from 48
     * minutes up to just under 49.
     */
    fun getOrderFocus(startTime: String,endTime: String):Boolean{
        try {
            val diff = simpleDateFormat.parse(endTime).time - simpleDateFormat.parse(startTime).time
            val day = diff / 1000 / 3600
            val hour = diff / 1000 % 3600 / 60
            return day == 0L && hour == 48L
        }catch (e:Exception){
            e.printStackTrace()
            return false
        }
    }

    /**
     * If parsing fails, the calendar keeps its current time, so the result is the present moment
     * in milliseconds.
     */
    fun getTime(time:String):Long{

        val calendar = Calendar.getInstance()
        try {
            calendar.time = simpleDateFormat.parse(time)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return calendar.timeInMillis
    }

    fun getTime(date: Date): String {

        return try {
            simpleDateFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 传入 详细时间 2019-11-04 16:20:00  返回  2019年11月4日 16:20
     */
    fun getOrderTimeInDetail(time:String):String{
        // An input that cannot be parsed returns an empty string.
        try {
            return sFormat3.format(simpleDateFormat.parse(time))
        }catch (e:Exception){
            e.printStackTrace()
            return  ""
        }
    }
}
