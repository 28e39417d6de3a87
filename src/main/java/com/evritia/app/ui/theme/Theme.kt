package com.evritia.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The same colours under the names that CopyChip, ReferenceTable and SceneCard import.
val Accent = accent
val AccentMuted = Color(0xFF1F3A5F)
val Check = check
val Stroke = stroke
val Surface = surface
val TextMuted = textMuted
val TextPrimary = textPrimary

@Composable
fun EvriTiaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = accent,
            onPrimary = bg,
            background = bg,
            onBackground = textPrimary,
            surface = surface,
            onSurface = textPrimary,
            onSurfaceVariant = textMuted,
            outline = stroke,
        ),
        content = content,
    )
}
