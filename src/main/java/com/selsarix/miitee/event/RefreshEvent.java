package com.selsarix.miitee.event;

import java.io.Serializable;

/**
 * Carries no fields; asks the booked meeting's screen to reload its data.
 */
public class RefreshEvent implements Serializable {
}
