/*
 * An entry's name forms the tags_ property keys in UserPropertiesBuilder, so these names appear as
 * written.
 */
package com.drabenex.tags.domain.model

@Suppress("EnumEntryName")
enum class Category { toggles, xmetrics, admanager, appmetrics }
