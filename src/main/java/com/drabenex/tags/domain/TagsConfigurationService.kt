/*
 * Returns the repository's category tags; each start call asks the repository again.
 */
package com.drabenex.tags.domain

import com.drabenex.tags.domain.model.Category

class TagsConfigurationService(private val repository: TagsConfigurationRepository) {
    suspend fun start(): Map<Category, Set<String>> = repository.get().categories
}
