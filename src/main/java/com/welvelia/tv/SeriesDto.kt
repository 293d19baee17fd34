/*
 * Deserializes a series row whose id fields may arrive as any JSON primitive, then exposes typed
 * views of them and converts the row into a series-flagged VodEntry.
 */
package com.welvelia.tv

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class SeriesDto(
    @SerialName("name") private val name: String? = null,
    @SerialName("series_id") private val seriesIdElement: JsonElement? = null,
    @SerialName("category_id") private val categoryIdElement: JsonElement? = null,
) {
    /**
     * Reads the primitive's text, so both 7 and "7" yield 7; missing or non-numeric ids yield 0.
     */
    val seriesId: Int
        get() = seriesIdElement?.jsonPrimitive?.content?.toIntOrNull() ?: 0
    val categoryId: String?
        get() = categoryIdElement?.jsonPrimitive?.content
    /**
     * Blank or missing names fall back to the id, e.g. "Series 12".
     */
    val displayName: String
        get() = name?.takeIf { it.isNotBlank() } ?: "Series $seriesId"

    /** Adapts a series row to a [VodEntry] flagged as a series. */
    fun toVodEntry() = VodEntry(seriesId, displayName, categoryId, true)
}
