/*
 * Wraps content in MaterialTheme with a dark colour scheme built from the palette. Any slot not
 * set here keeps darkColorScheme's default. bg serves both as the background and as the colour
 * drawn on primary.
 */
package com.evritia.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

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
