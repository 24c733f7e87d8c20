/*
 * Keeps one tags configuration as Gson JSON under a single key in a private SharedPreferences
 * file. put overwrites the stored copy, and get parses it back.
 */
package com.drabenex.tags.infrastructure

import android.content.Context
import com.drabenex.tags.domain.LocalTagsConfiguration
import com.drabenex.tags.domain.model.TagsConfiguration
import com.google.gson.Gson

class SharedPreferencesLocalTagsConfiguration(context: Context) : LocalTagsConfiguration {
    private val preferences = context.getSharedPreferences("tags_configuration", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Null when nothing was ever stored. Stored text that is not valid JSON makes Gson throw.
     */
    override fun get(): TagsConfiguration? =
        preferences.getString(KEY, null)?.let { gson.fromJson(it, TagsConfiguration::class.java) }

    override fun put(tagsConfiguration: TagsConfiguration) {
        // apply writes in the background, yet a get right after it already sees the new JSON.
        preferences.edit().putString(KEY, gson.toJson(tagsConfiguration)).apply()
    }

    private companion object {
        const val KEY = "tags"
    }
}
