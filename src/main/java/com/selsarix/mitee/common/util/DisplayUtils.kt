package com.selsarix.mitee.common.util

typealias DisplayUtils = com.selsarix.miitee.util.ScreenUtils
