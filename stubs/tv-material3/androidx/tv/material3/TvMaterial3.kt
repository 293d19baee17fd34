// Stand-in for androidx.tv.material3, which no registry here serves: only the members that the app
// calls, each handing on to androidx.compose.material3.
package androidx.tv.material3

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/** The Material 3 colours plus the TV theme's own border colour. */
@Immutable
class ColorScheme(val material: androidx.compose.material3.ColorScheme, val border: Color)

fun darkColorScheme(
    primary: Color,
    onPrimary: Color,
    secondary: Color,
    onSecondary: Color,
    background: Color,
    onBackground: Color,
    surface: Color,
    onSurface: Color,
    inverseSurface: Color,
    inverseOnSurface: Color,
    border: Color,
): ColorScheme = ColorScheme(
    androidx.compose.material3.darkColorScheme(
        primary = primary,
        onPrimary = onPrimary,
        secondary = secondary,
        onSecondary = onSecondary,
        background = background,
        onBackground = onBackground,
        surface = surface,
        onSurface = onSurface,
        inverseSurface = inverseSurface,
        inverseOnSurface = inverseOnSurface,
        outline = border,
    ),
    border,
)

private val LocalTvColorScheme = staticCompositionLocalOf<ColorScheme?> { null }

object MaterialTheme {
    val colorScheme: ColorScheme
        @Composable get() = LocalTvColorScheme.current
            ?: ColorScheme(androidx.compose.material3.MaterialTheme.colorScheme, Color.Gray)
}

@Composable
fun MaterialTheme(colorScheme: ColorScheme, content: @Composable () -> Unit) {
    androidx.compose.runtime.CompositionLocalProvider(LocalTvColorScheme provides colorScheme) {
        androidx.compose.material3.MaterialTheme(colorScheme = colorScheme.material, content = content)
    }
}

@Composable
fun Button(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // Focus gets no TV styling here: the call goes straight to the phone Material 3 Button, unlike
    // the TV library's Button, which draws its own focused scale and colours.
    androidx.compose.material3.Button(onClick = onClick, modifier = modifier, content = content)
}

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
) {
    androidx.compose.material3.Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        overflow = overflow,
        maxLines = maxLines,
    )
}
