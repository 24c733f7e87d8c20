package com.drabenex.tags.domain.model

data class TagsConfiguration(val ttl: Long, val categories: Map<Category, Set<String>>) {
    companion object {
        /** The host's default configuration, named from its side. */
        operator fun invoke(updateIntervalInMs: Long, defaultTags: Map<Category, Set<String>>) =
            TagsConfiguration(ttl = updateIntervalInMs, categories = defaultTags)
    }
}
