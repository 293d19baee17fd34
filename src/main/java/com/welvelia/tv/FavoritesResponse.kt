/*
 * Serializable wrapper for an ok flag and favorites as integers, where a missing field decodes to
 * false or an empty list.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class FavoritesResponse(
    val ok: Boolean = false,
    val favorites: List<Int> = emptyList()
)
