package com.welvelia.tv

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.tv.material3.Text

@Composable
internal fun RowScope.VodCountryFilterLabel(vodCountryFilter: MutableState<String>) {
    // Same label as the live filter, but driven by the separate VOD filter state.
    Text(
        text = countryLabel(vodCountryFilter.value),
        color = Brand.text
    )
}
