/*
 * Makes event.ImageEventParser reachable in this package under the same name.
 */
package com.selsarix.mitee.scale

typealias ImageEventParser = com.selsarix.mitee.event.ImageEventParser
