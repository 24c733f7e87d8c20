/*
 * Answers tag lookups from the set passed to init, so every tag counts as absent before init runs.
 */
package com.drabenex.ads.core.tag

object XToggles : Tags {

    private var xToggles: Set<String>? = null

    fun init(xToggles: Set<String>) {
        this.xToggles = xToggles
    }

    override fun contains(tag: String): Boolean {
        return xToggles?.contains(tag) ?: false
    }
}
