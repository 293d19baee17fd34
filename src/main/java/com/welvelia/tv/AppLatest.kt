/*
 * Serializable update metadata; absent fields deserialize to empty strings.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class AppLatest(
    val version: String = "",
    val apkUrl: String = "",
    val message: String = "",
)
