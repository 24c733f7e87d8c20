/*
 * Answers whether a named tag or toggle is switched on.
 */
package com.drabenex.ads.core.tag

fun interface Tags {
    fun contains(tag: String): Boolean
}
