/*
 * Fetches the tags configuration over a Retrofit call and maps the response DTO to the domain
 * model. The call runs synchronously with execute(), inside withContext so that it blocks the
 * given context (IO by default). A non-successful response throws, and the fallback repository
 * catches that.
 */
package com.drabenex.tags.infrastructure

import com.drabenex.tags.domain.TagsConfigurationRepository
import com.drabenex.tags.domain.model.Category
import com.drabenex.tags.domain.model.TagsConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class RemoteTagsConfigurationRepository(
    private val tagsRetrofitClient: TagsRetrofitClient,
    private val requestConfig: TagsRequestConfiguration,
    private val context: CoroutineContext = Dispatchers.IO,
) : TagsConfigurationRepository {

    override suspend fun get(): TagsConfiguration = withContext(context) {
        // Sends the app id, user id and app version from the request configuration, plus a fixed
        // string literal and the platform "android".
        val response = tagsRetrofitClient.getTags(
            requestConfig.appId,
            requestConfig.userId.userId,
            requestConfig.appVersion,
            "11.5.1-no-nonet",
            "android",
        ).execute()

        if (response.isSuccessful) {
            response.body()!!.toTagConfiguration()
        } else {
            throw RuntimeException("Not successful")
        }
    }

    /**
     * Keeps only DTO entries whose key is a Category constant name. For example, {"toggles": x,
     * "other": y} becomes {Category.toggles: x}.
     */
    private fun TagsConfigurationDTO.toTagConfiguration() = TagsConfiguration(
        ttl,
        hashMapOf(
            *categories.map { (key, value) ->
                findCategory(key)?.let { category -> category to value }
            }.mapNotNull { it }.toTypedArray()
        ),
    )

    /**
     * valueOf matches names exactly, case included, and throws for unknown names; that exception
     * becomes null here.
     */
    private fun findCategory(value: String) =
        try {
            Category.valueOf(value)
        } catch (e: IllegalArgumentException) {
            null
        }
}
