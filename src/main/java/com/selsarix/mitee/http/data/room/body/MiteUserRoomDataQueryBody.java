/*
 * Holds start_date and end_date as plain strings; no date format is checked here.
 */
package com.selsarix.mitee.http.data.room.body;

public class MiteUserRoomDataQueryBody {

    public String start_date;

    public String end_date;

}
