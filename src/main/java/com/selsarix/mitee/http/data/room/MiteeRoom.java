/*
 * Meeting room record from the room list, with nested funcs, recent activity, extra info and
 * appointment, used both for display and for sorting. Transient fields hold list-view state that
 * Java serialization neither writes nor restores. compareTo orders rooms by status, then by
 * appointment presence and time. getFormatDuration turns extra.duration, or the time since
 * create_time, into an hours:minutes string. toString outputs fastjson JSON.
 */
package com.selsarix.mitee.http.data.room;

import com.alibaba.fastjson.JSON;
import com.selsarix.mitee.http.utils.CalendarUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class MiteeRoom implements Serializable, Comparable<MiteeRoom> {

    /**
     * The outer class and each nested serializable class use the same fixed id, so none of them
     * gets a shape-derived id.
     */
    public static final long serialVersionUID = 42L;

    public static final int ROOM_TYPE_QUICK_MEETING = 1;  // 快速会议
    public static final int ROOM_TYPE_ORDER_MEETING = 11; // 预约会议

    public static final int STATUS_STARTING = 1; // 进行中
    public static final int STATUS_TO_START = 2; // 待开始
    public static final int STATUS_END = 3; // 结束

    /**
     * The view types 1 to 3 reuse the status numbers, and the header types 4 to 6 are kept apart
     * from them.
     */
    public static final int VIEW_TYPE_STARTING = 1; // 进行中
    public static final int VIEW_TYPE_TO_START = 2; // 待开始
    public static final int VIEW_TYPE_TO_END = 3; // 结束

    public static final int VIEW_TYPE_STARTING_HEADER = 4; // 进行中 header
    public static final int VIEW_TYPE_TO_START_HEADER = 5; // 待开始 header
    public static final int VIEW_TYPE_TO_END_HEADER = 6; // 结束 header

    /**
     * Position marker written by setTopItem, setLastItem and setOnlyItem and read by the matching
     * is methods: 0 none, 1 top, 2 bottom, 3 only. Being transient, it is 0 again after Java
     * deserialization.
     */
    private transient int mShow = 0;
    private transient boolean bottomItem = false;
    private transient boolean onlyItem = false;
    private transient boolean topItem = false;

    public String creator_uid;

    public static class Props implements Serializable {
        public static final long serialVersionUID = 42L;
        public String group_id;
        public String name;
        public String type;
        public String room_id;

        @Override
        public String toString() {
            return "Props{" +
                    "group_id='" + group_id + '\'' +
                    ", name='" + name + '\'' +
                    ", type='" + type + '\'' +
                    ", room_id='" + room_id + '\'' +
                    '}';
        }
    }

    public static class Func implements Serializable {
        public static final long serialVersionUID = 42L;
        public String id;
        public String desc;
        public Props props;

        @Override
        public String toString() {
            return "Func{" +
                    "id='" + id + '\'' +
                    ", desc='" + desc + '\'' +
                    ", props=" + props +
                    '}';
        }
    }

    public static class RecentActivity implements Serializable {

        public static final long serialVersionUID = 42L;

        public String activity_id;
        public String status;
        public String start_time;
        public String end_time;
        public Func[] funcs;
        public int user_count;

        @Override
        public String toString() {
            return "RecentActivity{" +
                    "activity_id='" + activity_id + '\'' +
                    ", status='" + status + '\'' +
                    ", start_time='" + start_time + '\'' +
                    ", end_time='" + end_time + '\'' +
                    ", funcs=" + Arrays.toString(funcs) +
                    '}';
        }
    }

    public int status;
    public String activity_id;
    public String topic; // 话题
    public String room_id;
    public String room_token; // 房间token
    public String cover_url; // 封面
    public String room_code;
    public ShareRoom share_info; // 邀请信息

    public String create_time;

    public int room_type; // 房间类型
    public Func[] funcs;

    public Extra extra;
    public RecentActivity recent_activity;

    /**
     * The first function whose id matches ("RTC", "IM"), ignoring case; null without one.
     */
    public Func findFunc(String id) {
        if (funcs != null) {
            for (Func func : funcs) {
                // The argument is the receiver of equalsIgnoreCase, so id must not be null once
                // funcs has a non-null entry; null entries are skipped, and a func whose id is
                // null never matches because equalsIgnoreCase returns false for null.
                if (func != null && id.equalsIgnoreCase(func.id)) {
                    return func;
                }
            }
        }
        return null;
    }


    public static class Appointment implements Serializable {
        public static final long serialVersionUID = 42L;
        public String start_time;
        public String end_time;
        public String place; // 地点

        @Override
        public String toString() {
            return "Appointment{" +
                    "start_time='" + start_time + '\'' +
                    ", end_time='" + end_time + '\'' +
                    ", place='" + place + '\'' +
                    '}';
        }
    }

    public static class Extra implements Serializable {

        public static final long serialVersionUID = 42L;

        public String topic; // 话题
        public String creator_name;
        public long duration;
        public String creator_did;

        public Appointment appointment;

        public int file_count;

        @Override
        public String toString() {
            return "Extra{" +
                    "topic='" + topic + '\'' +
                    ", creator_name='" + creator_name + '\'' +
                    ", duration=" + duration +
                    ", file_count=" + file_count +
                    ", creator_did=" + creator_did +
                    '}';
        }
    }


    /**
     * Returns "00:00" when extra is null. When extra.duration is zero or negative, it first stores
     * the seconds elapsed since create_time back into extra.duration, so later calls reuse that
     * value instead of recomputing it.
     */
    public String getFormatDuration() {
        if (extra != null) {
            if (extra.duration <= 0) {
                try {
                    // The elapsed time uses the device clock against create_time parsed in the
                    // default time zone. A null or malformed create_time throws inside the try,
                    // the stack trace is printed, and duration keeps its old value, which leads to
                    // "00:00".
                    extra.duration = (System.currentTimeMillis() - sdf.parse(create_time).getTime()) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (extra.duration > 0) {
                // Example: 3725 s gives h = 1 and m = 3725 % 3600 / 60 = 2, so the result is
                // "01:02". Hours are not capped, and %02d only pads, so 100 hours prints three
                // digits.
                long h = extra.duration / (60 * 60);
                long m = extra.duration % (60 * 60) / 60;
                // A zero minute count is raised to 1, so 30 s shows as "00:01"; this also applies
                // to whole hours, where 7200 s gives "02:01".
                if (0 == m) {
                    m = 1;
                }

                return String.format("%02d:", h) + String.format("%02d", m);
            }
        }

        return "00:00";
    }

    /**
     * Static formatter that parses create_time as yyyy-MM-dd HH:mm:ss, shared by all instances.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public MiteeRoom setTopItem() {
        mShow = 1;
        return this;
    }

    public MiteeRoom setLastItem() {
        mShow = 2;
        return this;
    }

    public MiteeRoom setOnlyItem() {
        mShow = 3;
        return this;
    }

    public boolean isTopItem() {
        return mShow == 1;
    }

    public boolean isBottomItem() {
        return mShow == 2;
    }

    public boolean isOnlyItem() {
        return mShow == 3;
    }

    public transient int mType;

    /**
     * Within the same status, rooms where both have appointments are ordered by start time
     * ascending, then by end time. Rooms with appointments come before rooms without; rooms
     * without appointments compare equal, so a stable sort keeps their input order.
     */
    @Override
    public int compareTo(MiteeRoom o) {
        if (status != o.status) {
            // Example: this is ended (3) and o is ongoing (1), so 1 - 3 = -2 and the ended room
            // sorts first.
            return o.status - status; // 状态值大的排在前面
        }

        boolean thisHasAppointment = extra != null && extra.appointment != null;
        boolean thatHasAppointment = o.extra != null && o.extra.appointment != null;
        if (thisHasAppointment != thatHasAppointment) {
            return thisHasAppointment ? -1 : 1;
        }

        // After the check above, both rooms have an appointment or neither does, so this block
        // compares times only in the first case and otherwise falls through to 0.
        if (extra != null && o.extra != null) {
            if (extra.appointment != null && o.extra.appointment != null) {
                long thisStatTime = CalendarUtils.INSTANCE.getTime(extra.appointment.start_time);
                long thatStatTime = CalendarUtils.INSTANCE.getTime(o.extra.appointment.start_time);
                long thisEndTime = CalendarUtils.INSTANCE.getTime(extra.appointment.end_time);
                long thatEndTime = CalendarUtils.INSTANCE.getTime(o.extra.appointment.end_time);

                if (thisStatTime == thatStatTime) {
                    return Long.compare(thisEndTime, thatEndTime);
                }

                return Long.compare(thisStatTime, thatStatTime);
            }
        }

        return 0;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
