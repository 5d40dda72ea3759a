package com.selsarix.mitee.container.member

typealias HorizontalItemDecoration = com.selsarix.miitee.doc.adapter.CommonHorizontalItemDecoration
