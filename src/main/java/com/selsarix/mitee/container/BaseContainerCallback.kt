package com.selsarix.mitee.container

/**
 * What the meeting screen asks of a container it created: whether it is still attached, and, for
 * a board that draws in a view of its own, to put that view in place.
 */
interface BaseContainerCallback : ContainerLifeCycle {
    fun isAttached(): Boolean

    override fun isAlive(): Boolean = isAttached()

    fun addBoardViewToContainerIfNeeded() {}
}
