package com.drabenex.ads.metrics.infrastructure.config

/** interval in ms; see IntervalRetry for how the waits grow. */
data class PublisherConfiguration(val interval: Double, val intervalMultiplier: Double, val retryMaxAttempts: Int)
