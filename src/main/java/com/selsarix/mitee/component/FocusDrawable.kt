package com.selsarix.mitee.component

typealias FocusDrawable = CCFocusDrawable
