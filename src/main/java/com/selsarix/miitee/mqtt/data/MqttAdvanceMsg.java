/*
 * Serializable subtype of the common message that adds no fields or behavior.
 */
package com.selsarix.miitee.mqtt.data;

import java.io.Serializable;

public class MqttAdvanceMsg extends MqttMiteeCommonMsg implements Serializable {

}
