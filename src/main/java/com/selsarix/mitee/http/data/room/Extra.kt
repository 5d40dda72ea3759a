/*
 * Carries a device id and an im_uid as one nested record.
 */
package com.selsarix.mitee.http.data.room

data class Extra(val did: String, val im_uid: String)
