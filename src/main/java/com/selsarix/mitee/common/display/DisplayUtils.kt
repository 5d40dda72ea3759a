package com.selsarix.mitee.common.display

typealias DisplayUtils = com.selsarix.miitee.util.ScreenUtils
