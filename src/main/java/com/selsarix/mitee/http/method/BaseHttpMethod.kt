/*
 * An empty interface with no members, so it requires nothing of implementers.
 */
package com.selsarix.mitee.http.method

interface BaseHttpMethod {
}
