package com.selsarix.mitee.container

/**
 * Lets a helper that outlives a step (a report loop) ask whether its container is still there.
 */
interface ContainerLifeCycle {
    fun isAlive(): Boolean
}
