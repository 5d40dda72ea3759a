/*
 * An event holding a single agree flag, which stays true unless something sets it otherwise.
 */
package com.selsarix.mitee.event

import java.io.Serializable

class TVAgreementEvent : Serializable {
    var agree: Boolean = true

    override fun toString(): String {
        return "TVAgreementEvent{" +
                "agree=" + agree +
                '}'
    }
}
