/*
 * A marker event with no fields, so its type alone carries the signal.
 */
package com.selsarix.mitee.dlna.dmr

import java.io.Serializable

class DmrAVCloseEvent: Serializable {
}
