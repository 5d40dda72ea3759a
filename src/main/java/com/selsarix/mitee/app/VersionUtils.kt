package com.selsarix.mitee.app

typealias VersionUtils = com.selsarix.mitee.VersionUtils
