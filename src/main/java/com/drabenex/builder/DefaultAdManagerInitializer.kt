/*
 * Loads the ad manager configuration once and serves its ad spaces and capping rules to the core's
 * synchronous repositories. The first get starts fetch on the IO dispatcher, and every later get
 * from either repository awaits that same result. fetch calls the admanager endpoint with app,
 * user and user info as query parameters and parses the JSON body. A failed status or any
 * exception falls back to the host's default.
 */
package com.drabenex.builder

import android.app.Application
import android.content.Context
import com.drabenex.ads.core.capping.domain.CappingRuleRepository
import com.drabenex.ads.core.capping.domain.SyncCappingRuleRepository
import com.drabenex.ads.core.capping.domain.SyncCappingRuleRepositoryAdapter
import com.drabenex.ads.core.config.domain.AdSpaceConfigurations
import com.drabenex.ads.core.config.domain.SyncAdSpaceConfigurations
import com.drabenex.ads.core.config.domain.SyncAdSpaceConfigurationsAdapter
import com.drabenex.ads.core.tag.Tags
import com.drabenex.ads.core.utils.AdsLogger
import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

@Suppress("LongParameterList", "UnusedPrivateMember")
class DefaultAdManagerInitializer(
    context: Context,
    private val appConfiguration: AppConfiguration,
    private val userIdSupplier: UserIdSupplier,
    adManagerTags: Tags,
    debug: Boolean,
    private val userInfoSupplier: UserInfoSupplier,
    private val httpClient: OkHttpClient,
    private val adManagerSupplier: () -> String,
    private val adManagerConfigurationsDefault: AdManagerConfigurationsDefault,
    configurations: XAdsConfigurations,
    application: Application
) {
    /**
     * Fetched once from the ad manager service on first use; the host's default when that fails.
     */
    val adManagerConfigurations = object : AdManagerConfigurationsDefault {
        // With CoroutineStart.LAZY, nothing is fetched until the first await, and the Deferred
        // keeps its result, so each initializer calls the service at most once.
        private val configuration = CoroutineScope(Dispatchers.IO).async(start = CoroutineStart.LAZY) { fetch() }

        override suspend fun get() = configuration.await()
    }

    fun initSyncAdSpaceConfigurations(): SyncAdSpaceConfigurations =
        SyncAdSpaceConfigurationsAdapter(object : AdSpaceConfigurations {
            override suspend fun findAll() = adManagerConfigurations.get().adSpaces
        })

    fun initSyncCappingRuleRepository(): SyncCappingRuleRepository =
        SyncCappingRuleRepositoryAdapter(object : CappingRuleRepository {
            override suspend fun findAll() = adManagerConfigurations.get().cappingRules
        })

    private suspend fun fetch(): AdManagerConfiguration = try {
        // toHttpUrl throws unless the supplier gives an absolute http or https URL; the catch then
        // returns the default.
        val url = adManagerSupplier().toHttpUrl().newBuilder()
            .addPathSegment("admanager")
            .addQueryParameter("app_id", appConfiguration.appId)
            .addQueryParameter("app_version", appConfiguration.appVersion)
            .addQueryParameter("user_id", userIdSupplier.userId)
            .apply { userInfoSupplier.getUserInfo().forEach { (key, value) -> addQueryParameter(key, value) } }
            .build()
        // execute blocks the IO thread until the answer arrives; use closes the response on every
        // path, including the throw.
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Ad manager service answered ${response.code}")
            Gson().fromJson(response.body!!.charStream(), AdManagerConfiguration::class.java)
        }
    } catch (e: Exception) {
        AdsLogger.error("AdManager", "Using the default ad configuration", e)
        // The default's get runs inside the catch, so a failure there reaches every caller
        // awaiting the configuration.
        adManagerConfigurationsDefault.get()
    }
}
