/*
 * Lets code in this package name com.selsarix.mitee.VersionUtils as VersionUtils.
 */
package com.selsarix.mitee.version

typealias VersionUtils = com.selsarix.mitee.VersionUtils
