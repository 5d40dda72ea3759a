/*
 * Body used by both createOrderRoom and updateOrderRoom, holding room id, type and topic, with
 * extra.appointment giving place, duration in minutes and start time.
 */
package com.selsarix.mitee.http.data.room.body;

import java.io.Serializable;

public class OrderQueryBody implements Serializable {

    public String room_id;

    public int room_type;

    public Extra extra;

    public String topic;

    public static class Extra {

        public Appointment appointment;

    }

    public static class Appointment {

        public String place;

        public int duration_mins;

        public String start_time;

    }
}
