/*
 * Serializable event that carries one agreement flag, set in a chain through setResult and printed
 * by toString.
 */
package com.selsarix.miitee.login

import java.io.Serializable

class AgreementStateEvent : Serializable {

    var agreementGrant = false

    fun setResult(b: Boolean): AgreementStateEvent {
        agreementGrant = b
        return this
    }

    override fun toString(): String {
        return "AgreementStateEvent{" +
                "agreementGrant=" + agreementGrant +
                '}'
    }
}
