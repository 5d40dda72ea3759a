package com.selsarix.mitee.common

typealias DisplayUtils = com.selsarix.miitee.util.ScreenUtils
