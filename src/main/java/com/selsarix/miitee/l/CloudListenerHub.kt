package com.selsarix.miitee.l

typealias CloudListenerHub = com.selsarix.miitee.listener.CloudListenerHub
