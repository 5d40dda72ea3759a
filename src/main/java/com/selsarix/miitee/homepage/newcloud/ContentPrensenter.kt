package com.selsarix.miitee.homepage.newcloud

/**
 * A const val is inlined wherever it is used, so changing it means recompiling those callers.
 */
const val START_PREVIEW_LOAD_PAGE_SIZE = 5
