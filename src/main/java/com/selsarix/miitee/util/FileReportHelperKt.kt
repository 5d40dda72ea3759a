/*
 * Declares the log tag used by FileReportHelper's messages, visible across the util package.
 */
package com.selsarix.miitee.util

const val TAG = "MiteeReport"
