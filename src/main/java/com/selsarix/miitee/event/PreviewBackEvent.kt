/*
 * Serializable event carrying one mutable finish flag and nothing else.
 */
package com.selsarix.miitee.event

import java.io.Serializable

class PreviewBackEvent(var finish: Boolean) : Serializable { }
