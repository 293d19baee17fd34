/*
 * Wraps the listing array, and a missing epg_listings key decodes as an empty list.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class ShortEpgResponse(
    val epg_listings: List<ShortEpgListing> = emptyList()
)
