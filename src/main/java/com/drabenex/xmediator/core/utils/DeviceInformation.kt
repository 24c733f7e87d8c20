/*
 * Derives a device identifier by hashing the Android ID.
 */
package com.drabenex.xmediator.core.utils

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

class DeviceInformation(private val context: Context) {

    // The id Google's SDK uses for test devices.
    fun getDeviceId(): String {
        // A null Android ID is hashed as an empty byte array. The result is always 32 uppercase
        // hex characters: 16 MD5 bytes, each formatted as two digits.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
            .joinToString("") { "%02X".format(it) }
    }
}
