/*
 * Declares the log tag MeetingManager uses for exit results, shared across the util package.
 */
package com.selsarix.miitee.util

const val M_TAG = "MiteeRoom"
