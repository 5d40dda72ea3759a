/*
 * Serializable event type with no fields, so receivers act only on its type arriving.
 */
package com.selsarix.miitee.event;

import java.io.Serializable;

public class TVBackdoorStartEvent implements Serializable {

}
