/*
 * Serializable request body of three fields: a meeting number, an integer duration and a file
 * identifier.
 */
package com.selsarix.mitee.http.data.meeting.body;

import java.io.Serializable;

public class QRUrlQueryBody implements Serializable {

    public String mid; //会议号
    public int s;//时长
    public String f;//文件标识

}
