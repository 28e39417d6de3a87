/*
 * Draws a full-width bordered panel with the title on top, an optional muted subtitle, and a
 * progress row that ends in the done / total count. The caller supplies both counts, and they are
 * printed exactly as given, with no clamping or percentage. All colours come from the shared theme
 * values.
 */
package com.evritia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evritia.app.ui.theme.accent
import com.evritia.app.ui.theme.stroke
import com.evritia.app.ui.theme.surface
import com.evritia.app.ui.theme.textMuted
import com.evritia.app.ui.theme.textPrimary

/**
 * Top progress header: title, optional subtitle and a done / total summary
 * next to an accent stripe.
 */
@Composable
fun ProgressHeader(
    title: String,
    subtitle: String?,
    done: Int,
    total: Int,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first, then background, border and padding, so the content
    // sits 14dp / 12dp inside the stroke.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(surface)
            .border(1.dp, stroke)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            color = textPrimary,
        )
        // A null subtitle skips both the 4dp gap and the text, which makes the header shorter. An
        // empty string still takes up that space.
        if (subtitle != null) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = textMuted,
            )
        }
        Spacer(Modifier.height(10.dp))
        // Progress row: accent stripe, label and the done / total count (highlighted when complete)
        Row(verticalAlignment = Alignment.CenterVertically) {
            AccentStripe(height = 14.dp)
            Spacer(Modifier.width(8.dp))
            // This label is fixed text and does not change with the title or the counts.
            Text(
                text = "进度",
                style = MaterialTheme.typography.labelMedium,
                color = textMuted,
            )
            Spacer(Modifier.width(8.dp))
            // For example, 5 / 5 uses the accent colour. 0 / 0 and 6 / 5 stay textPrimary, because
            // the check needs exact equality and a positive total.
            Text(
                text = "$done / $total",
                style = MaterialTheme.typography.titleSmall,
                color = if (done == total && total > 0) accent else textPrimary,
            )
        }
    }
}
