package com.selsarix.miitee.event;

import java.io.Serializable;

/**
 * A booked meeting as it was saved: start as the booking's date string, duration in minutes.
 */
public class OrderMeetingChangeEvent implements Serializable {
    private String topic;
    private String start;
    private int duration;
    private String place;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
