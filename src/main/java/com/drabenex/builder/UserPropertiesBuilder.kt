/*
 * Builds a mutable property map; addTags and addAdUserId return the map, so the calls chain.
 */
package com.drabenex.builder

import com.drabenex.tags.domain.model.Category

object UserPropertiesBuilder {

    fun create() = mutableMapOf<String, Any>()

    /** Each category's tags under "tags_<category>". */
    fun MutableMap<String, Any>.addTags(tags: Map<Category, Set<String>>) = apply {
        // Tags are sorted before joining, so {b, a} under toggles gives tags_toggles = "a,b".
        tags.forEach { (category, values) -> put("tags_${category.name}", values.sorted().joinToString(",")) }
    }

    fun MutableMap<String, Any>.addAdUserId(userId: String) = apply { put("ad_user_id", userId) }
}
