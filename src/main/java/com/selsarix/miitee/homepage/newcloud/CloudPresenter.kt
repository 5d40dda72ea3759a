package com.selsarix.miitee.homepage.newcloud

/**
 * Log tag shared across this package.
 */
const val TAG = "MiteeCloud"

/**
 * Items requested per page load, 50 each time.
 */
const val LOAD_PAGE_SIZE: Int = 50
