package com.welvelia.tv

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.tv.material3.Text

@Composable
internal fun RowScope.CountryFilterLabel(countryFilter: MutableState<String>) {
    // Reading the state value here recomposes the label whenever the filter changes.
    Text(
        text = countryLabel(countryFilter.value),
        color = Brand.text
    )
}
