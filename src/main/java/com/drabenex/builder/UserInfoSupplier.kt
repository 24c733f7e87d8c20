package com.drabenex.builder

/** User info sent with the ad manager and metrics requests. */
fun interface UserInfoSupplier {
    fun getUserInfo(): Map<String, String>
}
