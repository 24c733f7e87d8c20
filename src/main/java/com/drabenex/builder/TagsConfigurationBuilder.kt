/*
 * Wires the tags service. It builds a Retrofit client on the tags base URL and request parameters
 * holding the app id, app version and user id supplier. Its repository combines the remote source,
 * a SharedPreferences copy and the host's default configuration, and reports failures to the crash
 * logger.
 */
package com.drabenex.builder

import android.app.Application
import com.drabenex.ads.core.utils.CrashLogger
import com.drabenex.tags.domain.TagsConfigurationService
import com.drabenex.tags.domain.model.TagsConfiguration
import com.drabenex.tags.infrastructure.FixedTagsConfigurationRepository
import com.drabenex.tags.infrastructure.RemoteTagsConfigurationRepository
import com.drabenex.tags.infrastructure.SharedPreferencesLocalTagsConfiguration
import com.drabenex.tags.infrastructure.TagsRequestConfiguration
import com.drabenex.tags.infrastructure.TagsRetrofitClient
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class TagsConfigurationBuilder(
    private val application: Application,
    private val appConfiguration: AppConfiguration,
    private val userIdSupplier: UserIdSupplier,
    private val tagsSupplier: () -> String,
    private val configuration: TagsConfiguration,
    private val loggerInfoClient: OkHttpClient,
    private val crashLogger: CrashLogger
) {
    /** The tags service, then the last stored copy, then the default. */
    fun build(): TagsConfigurationService {
        // tagsSupplier is read once per build. Retrofit throws here unless that URL ends in "/".
        val client = Retrofit.Builder()
            .baseUrl(tagsSupplier())
            .client(loggerInfoClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TagsRetrofitClient::class.java)
        // The supplier itself is passed, not its current id, so the id can be read when a request
        // is made.
        val requestConfiguration =
            TagsRequestConfiguration(appConfiguration.appId, userIdSupplier, appConfiguration.appVersion)
        // Every build creates a new Retrofit client and a new repository chain.
        return TagsConfigurationService(
            FixedTagsConfigurationRepository(
                RemoteTagsConfigurationRepository(client, requestConfiguration),
                SharedPreferencesLocalTagsConfiguration(application),
                configuration,
                crashLogger
            )
        )
    }
}
