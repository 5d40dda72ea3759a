package com.selsarix.miitee.event;

import java.io.Serializable;

/**
 * Carries no fields; asks the meeting screen to open its invite dialog.
 */
public class InviteEvent implements Serializable {
}
