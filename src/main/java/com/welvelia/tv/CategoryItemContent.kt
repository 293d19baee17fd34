package com.welvelia.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

private class CategoryItemContent(
    private val items: List<CategoryDto>,
    private val vodCategory: MutableState<Int?>,
    private val vodPage: MutableState<Int>,
) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        sourceInformation(p3, "C152@7074L22:LazyDsl.kt#428nma")
        // Flags: 4 or 2 mark a changed or unchanged scope, and 32 or 16 a changed or unchanged
        // index.
        var dirty = if ((p4 and 6) == 0) (if (p3.changed(p1)) 4 else 2) or p4 else p4
        if ((p4 and 0x30) == 0) {
            dirty = dirty or (if (p3.changed(p2)) 32 else 16)
        }
        // Skip the row when neither the scope nor the index changed
        if ((dirty and 0x93) == 146 && p3.skipping) {
            p3.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                )
            }
            val cat = items[p2]
            p3.startReplaceGroup(1446813191)
            val text = cat.name
            // Reading vodCategory here lets a change of selection recompose the highlight.
            val selected = cat.id == vodCategory.value

            // Click handler, recreated when the category changes
            p3.startReplaceGroup(-1200246760)
            val clickInvalid = p3.changedInstance(cat)
            var click = p3.rememberedValue()
            if (clickInvalid || click === Composer.Empty) {
                // The handler gets both vodCategory and vodPage, so a click can update both.
                click = { categoryAction(cat, vodCategory, vodPage) }
                p3.updateRememberedValue(click)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = click as () -> Unit
            p3.endReplaceGroup()

            // Category rows pass an empty subtitle, no modifier, and no info or focus handlers.
            TvRow(text, "", selected, null, onClick, null, null, null, p3, 48, 232)
            p3.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
