/*
 * Serializable favorite-list record, where fields missing from decoded input take the defaults
 * shown.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteListDto(
    val id: Int = 0,
    val name: String = "Lists",
    val isDefault: Boolean = false
)
