/*
 * Draws a vertical bar 3dp wide, 18dp tall and in the accent colour, unless the caller passes
 * another height or colour.
 */
package com.evritia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evritia.app.ui.theme.accent

/** 竖向强调条。 */
@Composable
fun AccentStripe(height: Dp = 18.dp, color: Color = accent) {
    Box(Modifier.width(3.dp).height(height).background(color))
}
