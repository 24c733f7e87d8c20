package com.drabenex.builder

/**
 * The three service suppliers give each service's base URL, ending in "/".
 */
class Suppliers(
    val userIdSupplier: UserIdSupplier,
    val userInfoSupplier: UserInfoSupplier,
    val tagsSupplier: () -> String,
    val adManagerSupplier: () -> String,
    val adMetricsSupplier: () -> String
)
