package com.selsarix.mitee.tv.event;

import java.io.Serializable;

/**
 * Field-less serializable event, recognised purely by its class.
 */
public class LeaveMeetingEvent implements Serializable {
}
