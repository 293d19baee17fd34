/*
 * Groups nine non-null text fields into one immutable value with generated equality and copy().
 */
package com.welvelia.tv

data class VodMediaDetails(
    val title: String,
    val plot: String,
    val rating: String,
    val year: String,
    val genres: String,
    val director: String,
    val cast: String,
    val posterUrl: String,
    val source: String,
)
