/*
 * One shared OkHttpClient, created on first access; lazy synchronizes that creation.
 */
package com.drabenex.builder.infrastructure

import okhttp3.OkHttpClient

object DefaultHttpClient {
    val client: OkHttpClient by lazy { OkHttpClient() }
}
