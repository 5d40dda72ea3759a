/*
 * Marker event with no data, marked Serializable.
 */
package com.selsarix.mitee.tv.mode

import java.io.Serializable

class ModeSwitchSuccessEvent : Serializable
