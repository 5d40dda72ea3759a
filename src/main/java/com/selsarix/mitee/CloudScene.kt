/*
 * Lets code in com.selsarix.mitee name the homepage cloud scene type without an import.
 */
package com.selsarix.mitee

typealias CloudScene = com.selsarix.miitee.homepage.newcloud.CloudScene
