/*
 * Describes the tags GET call and its JSON reply, whose categories are keyed by plain strings.
 */
package com.drabenex.tags.infrastructure

import com.drabenex.builder.UserIdSupplier
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TagsRetrofitClient {
    @GET("tags")
    fun getTags(
        @Query("app_id") appId: String,
        @Query("user_id") userId: String,
        @Query("app_version") appVersion: String,
        @Query("sdk_version") sdkVersion: String,
        @Query("platform") platform: String,
    ): Call<TagsConfigurationDTO>
}

data class TagsConfigurationDTO(val ttl: Long, val categories: Map<String, Set<String>>)

/**
 * Holds the user id supplier rather than an id, so each request can read the current user.
 */
data class TagsRequestConfiguration(val appId: String, val userId: UserIdSupplier, val appVersion: String)
