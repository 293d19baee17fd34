/*
 * Draws one EPG programme row in a lazy list, reading the entry at index. The programme for which
 * isNow returns true gets the card background and a thicker cyan border. Clip, background and
 * border all share one rounded shape. A fixed-width time range sits on the left, and the title
 * with an optional description fills the rest.
 */
package com.welvelia.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

@Composable
fun LazyItemScope.ProgramItem(items: List<EpgProgram>, index: Int) {
    val program = items[index]
    // Computed once so the background, border width and border colour all switch together.
    val now = program.isNow()
    val shape = RoundedCornerShape(8.dp)

    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(vertical = 3.dp)
            .clip(shape)
            .background(if (now) Brand.card else Brand.bg)
            .border(
                width = if (now) 2.dp else 1.dp,
                color = if (now) Brand.cyan else Brand.border,
                shape = shape,
            )
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = "${formatEpgTime(program.start)} - ${formatEpgTime(program.stop)}",
            modifier = Modifier.width(110.dp),
            color = Brand.accent,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = program.title,
                color = Brand.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            // A blank description adds no Text; a long one stops at three lines with an ellipsis.
            if (program.description.isNotBlank()) {
                Text(
                    text = program.description,
                    color = Brand.muted,
                    fontSize = 13.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                )
            }
        }
    }
}
