/*
 * Holds one listing's text and timestamps as strings, each defaulting to empty when its key is
 * absent.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class ShortEpgListing(
    val title: String = "",
    val description: String = "",
    val start_timestamp: String = "",
    val stop_timestamp: String = ""
)
