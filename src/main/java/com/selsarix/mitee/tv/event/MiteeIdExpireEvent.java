package com.selsarix.mitee.tv.event;

import java.io.Serializable;

/**
 * Serializable event with no data; receivers react to its type alone.
 */
public class MiteeIdExpireEvent implements Serializable {
}
