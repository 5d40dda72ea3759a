/*
 * Empty serializable marker event; only its type carries meaning.
 */
package com.selsarix.mitee.tv.event;

import java.io.Serializable;

public class EnterMeetingEvent implements Serializable {
}
