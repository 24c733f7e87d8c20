/*
 * Resolves a tags configuration with fallbacks: it asks the remote repository first and stores
 * that result locally, and on any exception it logs the error and uses the stored copy, or the
 * injected default when nothing is stored. Whichever configuration is chosen gets its source label
 * ("api", "cached" or "default") added to its toggles category, so callers can tell where it came
 * from. All work runs on the given coroutine context, which is IO by default.
 */
package com.drabenex.tags.infrastructure

import com.drabenex.ads.core.utils.CrashLogger
import com.drabenex.tags.domain.LocalTagsConfiguration
import com.drabenex.tags.domain.TagsConfigurationRepository
import com.drabenex.tags.domain.model.Category
import com.drabenex.tags.domain.model.TagsConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class FixedTagsConfigurationRepository(
    private val remoteTagsConfigurationRepository: RemoteTagsConfigurationRepository,
    private val localTagsConfiguration: LocalTagsConfiguration,
    private val defaultConfiguration: TagsConfiguration,
    private val crashLogger: CrashLogger,
    private val context: CoroutineContext = Dispatchers.IO,
) : TagsConfigurationRepository {

    override suspend fun get(): TagsConfiguration = withContext(context) {
        try {
            val remoteConfig = remoteTagsConfigurationRepository.get()
            // The copy is stored before the label is added, and labelling works on copies, so the
            // stored copy does not contain "api" and later gets "cached" instead.
            localTagsConfiguration.put(remoteConfig)
            addToggleCachedToLocalConfig(remoteConfig, "api")
        } catch (e: Exception) {
            // This also catches a failing local put after a successful fetch, so that case falls
            // back to the stored copy as well.
            crashLogger.logError(e)
            localTagsConfiguration.get()
                ?.let { addToggleCachedToLocalConfig(it, "cached") }
                ?: addToggleCachedToLocalConfig(defaultConfiguration, "default")
        }
    }

    // Adds the source of the configuration as an extra toggle.
    private fun addToggleCachedToLocalConfig(
        tagsConfiguration: TagsConfiguration,
        source: String,
    ): TagsConfiguration {
        // The map and set are copied, so the input configuration is left unchanged. For example,
        // toggles {a} with source "api" gives {a, api}, and a configuration with no toggles
        // category gives {api}.
        val categories = tagsConfiguration.categories.toMutableMap()
        val toggles = categories[Category.toggles]?.toMutableSet() ?: mutableSetOf()
        toggles.add(source)
        categories[Category.toggles] = toggles
        return TagsConfiguration(
            ttl = tagsConfiguration.ttl,
            categories = categories,
        )
    }
}
