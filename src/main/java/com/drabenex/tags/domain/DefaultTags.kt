/*
 * Tags backed by a fixed set, plus a lookup that gives an empty set for a missing category.
 */
package com.drabenex.tags.domain

import com.drabenex.ads.core.tag.Tags
import com.drabenex.tags.domain.model.Category

class DefaultTags(private val tags: Set<String>) : Tags {
    override fun contains(tag: String) = tag in tags
}

fun Map<Category, Set<String>>.getTagsOf(category: Category): Set<String> = this[category] ?: emptySet()
