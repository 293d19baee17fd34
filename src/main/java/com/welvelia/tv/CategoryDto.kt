/*
 * Decodes a category from JSON into an id and a display name, and supplies defaults when either
 * value is missing.
 */
package com.welvelia.tv

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class CategoryDto(
    @SerialName("category_id") private val categoryIdElement: JsonElement? = null,
    @SerialName("category_name") private val categoryName: String? = null
) {
    constructor(id: String, name: String) : this(JsonPrimitive(id), name)

    /**
     * Takes the primitive's content, so 7 and "7" both give "7"; a missing id gives "all".
     */
    val id: String
        get() = categoryIdElement?.jsonPrimitive?.content ?: "all"

    /**
     * Blank or absent names fall back to "Bez nazwy".
     */
    val name: String
        get() = categoryName?.takeIf { !it.isBlank() } ?: "Bez nazwy"
}
