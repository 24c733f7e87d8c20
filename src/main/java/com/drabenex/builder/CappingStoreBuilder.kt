/*
 * Builds a string key-value store on the private SharedPreferences file named name.
 */
package com.drabenex.builder

import android.content.Context
import com.drabenex.ads.core.capping.domain.SimpleStore

class CappingStoreBuilder(private val context: Context, private val name: String) {

    fun build(): SimpleStore {
        val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        return object : SimpleStore {
            // A key never put gives null.
            override fun get(key: String): String? = preferences.getString(key, null)

            override fun put(key: String, value: String) {
                // apply writes to disk in the background, yet a following get already returns the
                // new value.
                preferences.edit().putString(key, value).apply()
            }
        }
    }
}
