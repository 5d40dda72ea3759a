package com.selsarix.mitee.component

typealias LoadingDrawable = com.selsarix.miitee.component.MiteeBigLoadingDrawable
