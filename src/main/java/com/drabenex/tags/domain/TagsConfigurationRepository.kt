/*
 * The tags source and its local store, whose get gives null when nothing is stored.
 */
package com.drabenex.tags.domain

import com.drabenex.tags.domain.model.TagsConfiguration

interface TagsConfigurationRepository {
    suspend fun get(): TagsConfiguration
}

interface LocalTagsConfiguration {
    fun get(): TagsConfiguration?
    fun put(tagsConfiguration: TagsConfiguration)
}
