package com.selsarix.miitee.event;

import java.io.Serializable;

/**
 * Carries no fields: the network changed, and receivers read its state themselves.
 */
public class NetworkEvent implements Serializable {
}
