/*
 * Runs a metrics publishing call with up to retryMaxAttempts tries and waits between failures.
 * execute treats a non-successful response as an error, returns on the first success and rethrows
 * the last error once every try has failed; nextDelay supplies each wait and advances the shared
 * count.
 */
package com.drabenex.ads.metrics.infrastructure.config

import com.drabenex.ads.core.utils.AdsLogger
import kotlinx.coroutines.delay
import retrofit2.Call
import kotlin.random.Random

internal class IntervalRetry(
    private val publisherConfiguration: PublisherConfiguration,
    private val call: Call<Void>
) {
    private var count: Int = 0

    /**
     * The starting delay is random between interval and twice interval, e.g. interval 1000 gives a
     * value from 1000 up to 2000.
     */
    private var currentDelay: Double =
        Random.nextDouble(publisherConfiguration.interval, publisherConfiguration.interval * 2)

    private fun nextDelay(): Long {
        // With three attempts, the first two failures wait and the third gets 0, because count is
        // 2 and 2 + 1 >= 3.
        if (count + 1 >= publisherConfiguration.retryMaxAttempts) {
            return 0
        }

        // Example with currentDelay 1500, interval 1000 and multiplier 2: count 0 gives 1500,
        // count 1 gives 1500 + 2000 = 3500 milliseconds passed to delay.
        val nextValue = currentDelay + (publisherConfiguration.interval * publisherConfiguration.intervalMultiplier) * count
        count += 1

        AdsLogger.debug(LOG_TAG, "delay publisher interval: $nextValue")

        return nextValue.toLong()
    }

    suspend fun execute() {
        // If retryMaxAttempts is zero or less, no request is made and this message-less
        // RuntimeException is thrown.
        var lastError: Exception = RuntimeException()

        repeat(publisherConfiguration.retryMaxAttempts) {
            try {
                // A Retrofit call can run only once, so each attempt executes a fresh clone.
                call.clone()
                    .execute()
                    .also { response ->
                        AdsLogger.debug(LOG_TAG, "Successful request $response")
                        if (!response.isSuccessful) {
                            throw RuntimeException("Server error publishing metrics")
                        }
                    }

                return
            } catch (exception: Exception) {
                lastError = exception
                AdsLogger.error(LOG_TAG, "Unexpected request error publishing metrics", exception)
                delay(nextDelay())
            }
        }

        throw lastError
    }

    companion object {
        private const val LOG_TAG = "ads-metrics"
    }
}
