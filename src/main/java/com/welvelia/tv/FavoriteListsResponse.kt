/*
 * Serializable wrapper for an ok flag and favorite lists, where a missing field decodes to false
 * or an empty list.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteListsResponse(
    val ok: Boolean = false,
    val lists: List<FavoriteListDto> = emptyList()
)
