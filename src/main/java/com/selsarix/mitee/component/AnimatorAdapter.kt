package com.selsarix.mitee.component

typealias AnimatorAdapter = com.selsarix.miitee.meeting.view.SimpleAnimUtil.SimpleAnimatorImpl
