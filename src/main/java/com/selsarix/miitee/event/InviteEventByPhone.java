package com.selsarix.miitee.event;

import java.io.Serializable;

/**
 * Carries no fields; asks for the invite-by-phone dialog.
 */
public class InviteEventByPhone implements Serializable {
}
