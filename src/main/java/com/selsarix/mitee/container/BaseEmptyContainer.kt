/*
 * Abstract subclass that adds no members to BaseContainer; EmptyContainer extends it.
 */
package com.selsarix.mitee.container

abstract class BaseEmptyContainer : BaseContainer() {

}
