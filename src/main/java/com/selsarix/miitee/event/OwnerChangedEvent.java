package com.selsarix.miitee.event;

import java.io.Serializable;

/**
 * The meeting group's owner changed.
 */
public class OwnerChangedEvent implements Serializable {
    public String groupID;

    public OwnerChangedEvent(String groupID) {
        this.groupID = groupID;
    }
}
