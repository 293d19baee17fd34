/*
 * Draws one focusable list row, a title with an optional subtitle, and turns remote keys into
 * click, long-click and info actions. A remembered focus flag chooses between an animated 3 dp
 * sweeping ring and a static 1 dp border that takes the accent colour for the current item. A long
 * OK is recognised on the key's first auto-repeat, and a flag set then makes the matching key
 * release get consumed by the row.
 */
package com.welvelia.tv

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/**
 * One row of every list: OK or a click runs [onClick], a long OK runs [onLongClick], Info or Menu
 * runs [onInfo]. A focused row shows the rotating neon ring.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TvRow(
    title: String,
    subtitle: String,
    isCurrent: Boolean,
    modifier: Modifier?,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    onInfo: (() -> Unit)? = null,
    onFocus: (() -> Unit)? = null,
) {
    // Mirrors focus events and only drives the ring and onFocus.
    var focused by remember { mutableStateOf(false) }
    // Set once a held OK has run onLongClick, so that the matching KeyUp is consumed here.
    var longPressed by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // The infinite transition exists only while focused, so unfocused rows animate nothing.
    val ring = if (focused) {
        val angle = rememberInfiniteTransition(label = "ring").animateFloat(
            0f, 360f, infiniteRepeatable(tween(2400, easing = LinearEasing)), label = "angle",
        )
        // Remembered per angle value, so a new NeonSweepBrush is made at each step of the 2.4 s
        // rotation.
        Modifier.border(3.dp, remember(angle.value) { NeonSweepBrush(angle) }, shape)
    } else {
        Modifier.border(1.dp, if (isCurrent) Brand.accent else Brand.border, shape)
    }
    Column(
        (modifier ?: Modifier)
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .onFocusChanged {
                focused = it.isFocused
                // Runs on each gain of focus and never on a loss.
                if (it.isFocused) onFocus?.invoke()
            }
            .onKeyEvent { event ->
                val ok = event.key == Key.Enter || event.key == Key.DirectionCenter || event.key == Key.NumPadEnter
                when {
                    // A repeatCount of 1 is the first auto-repeat of a held key, so onLongClick
                    // fires once per hold. Later repeats (2, 3, …) match no branch, and rows
                    // without onLongClick skip this one entirely.
                    ok && event.type == KeyEventType.KeyDown && event.nativeKeyEvent.repeatCount == 1 && onLongClick != null -> {
                        longPressed = true
                        onLongClick()
                        true
                    }
                    // The release that ends a long press is swallowed and clears the flag for the
                    // next press.
                    ok && event.type == KeyEventType.KeyUp && longPressed -> {
                        longPressed = false
                        true
                    }
                    event.type == KeyEventType.KeyDown && onInfo != null &&
                        (event.key == Key.Info || event.key == Key.Menu || event.key == Key.I) -> {
                        onInfo()
                        true
                    }
                    else -> false
                }
            }
            .clip(shape)
            .background(if (isCurrent) Brand.card else Brand.surface)
            .then(ring)
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        // The title stays on one line with an ellipsis, and a blank subtitle takes no space.
        Text(title, color = if (isCurrent) Brand.cyan else Brand.text, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (subtitle.isNotBlank()) Text(subtitle, color = Brand.muted, fontSize = 12.sp, maxLines = 1)
    }
}
