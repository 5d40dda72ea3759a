package com.selsarix.mitee.container.member

typealias AvatarTransformation = com.selsarix.miitee.util.AvatarTransformation
