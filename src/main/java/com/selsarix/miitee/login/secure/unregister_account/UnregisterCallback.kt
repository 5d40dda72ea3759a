/*
 * Three no-argument notifications from the account-deletion steps to their screen; none of them
 * returns a value.
 */
package com.selsarix.miitee.login.secure.unregister_account

/**
 * What the steps of deleting the account report to UnregisterAccountActivity.
 */
interface UnregisterCallback {
    /**
     * The account is deleted (or its deletion is under way): the user is signed out.
     */
    fun onUnregisterSuccess()

    /**
     * Stop the deletion under way.
     */
    fun onInterruptCancel()

    fun onGoToLogin()
}
