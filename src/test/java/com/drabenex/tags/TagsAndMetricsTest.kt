/*
 * Tests two infrastructure pieces against local HTTP. FixedTagsConfigurationRepository falls back
 * from the API to the shared-preferences copy and then to the default, with StubServer serving a
 * temp folder. IntervalRetry retries a metrics call whose answers come from a scripted OkHttp
 * interceptor.
 */
package com.drabenex.tags

import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.metrics.infrastructure.MetricsRetrofitClient
import com.drabenex.ads.metrics.infrastructure.config.IntervalRetry
import com.drabenex.ads.metrics.infrastructure.config.PublisherConfiguration
import com.drabenex.builder.UserIdSupplier
import com.drabenex.stubserver.StubServer
import com.drabenex.tags.domain.model.Category.toggles
import com.drabenex.tags.domain.model.TagsConfiguration
import com.drabenex.tags.infrastructure.*
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class TagsAndMetricsTest {
    private fun retrofit(url: String, client: OkHttpClient = OkHttpClient()) =
        Retrofit.Builder().baseUrl(url).client(client).addConverterFactory(GsonConverterFactory.create()).build()

    @Test
    fun tagsComeFromTheApiThenTheCachedCopyThenTheDefault() = runBlocking {
        val data = Files.createTempDirectory("data")
        val tags = data.resolve("tags.json")
        // Served as GET /tags; the expected results show the unknown category dropped and each
        // source adding its own marker tag (api, cached, default) under toggles.
        Files.writeString(tags, """{"ttl":5,"categories":{"toggles":["on"],"unknown":["x"]}}""")
        val server = StubServer(data)
        val remote = RemoteTagsConfigurationRepository(
            retrofit(server.url()).create(TagsRetrofitClient::class.java),
            TagsRequestConfiguration("app", UserIdSupplier { "user" }, "1.0")
        )
        val default = TagsConfiguration(updateIntervalInMs = 1, defaultTags = emptyMap())
        val stored = SharedPreferencesLocalTagsConfiguration(RuntimeEnvironment.getApplication())
        val repository = FixedTagsConfigurationRepository(remote, stored, default, {})
        assertEquals(TagsConfiguration(5, mapOf(toggles to setOf("on", "api"))), repository.get())
        // Without the file the server answers 404, so get falls back to the copy stored by the
        // first call.
        Files.delete(tags)
        assertEquals(TagsConfiguration(5, mapOf(toggles to setOf("on", "cached"))), repository.get())
        // Clearing that preferences file removes the stored copy, leaving only the default, whose
        // interval of 1 comes back as the first field.
        RuntimeEnvironment.getApplication().getSharedPreferences("tags_configuration", 0).edit().clear().commit()
        assertEquals(TagsConfiguration(1, mapOf(toggles to setOf("default"))), repository.get())
        server.stop()
    }

    @Test
    fun intervalRetryRetriesNon2xxAnswersAndThrowsTheLastError() = runBlocking {
        // One code is taken per request, so the size left counts the requests made.
        val codes = ArrayDeque(listOf(500, 204, 503, 500))
        // The interceptor answers every request itself, so nothing reaches localhost.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).message("")
                .code(codes.removeFirst()).body("".toResponseBody()).build()
        }.build()
        val call = retrofit("http://localhost/", client).create(MetricsRetrofitClient::class.java)
            .publish(TrackedEvent("event", emptyMap()))
        val configuration = PublisherConfiguration(1.0, 1.0, 2)
        // Trace: 500 then 204 ends the first execute with 2 codes left; the second gets 503 then
        // 500 and throws, leaving 0, so each execute here makes at most two requests and a 204
        // counts as success.
        IntervalRetry(configuration, call).execute()
        assertEquals(2, codes.size)
        val error = runCatching { IntervalRetry(configuration, call).execute() }.exceptionOrNull()
        assertEquals("Server error publishing metrics", error?.message)
        assertEquals(0, codes.size)
    }
}
