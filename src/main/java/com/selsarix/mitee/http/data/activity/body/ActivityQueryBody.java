/*
 * Serializable body naming one activity by its activity_id string.
 */
package com.selsarix.mitee.http.data.activity.body;

import java.io.Serializable;

public class ActivityQueryBody implements Serializable {
    public String activity_id;
}
