/*
 * Lays out a full-width top bar row with three parts: an optional back button, a title column that
 * takes the remaining width, and a trailing column for the caller's actions. The back button
 * appears only when onBack is given. The subtitle line appears only when subtitle is non-null.
 */
package com.evritia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evritia.app.ui.theme.strokeSoft
import com.evritia.app.ui.theme.surface
import com.evritia.app.ui.theme.textMuted
import com.evritia.app.ui.theme.textPrimary

/** 顶栏：可选返回键、标题与副标题，右侧放操作。 */
@Composable
fun PocketTopBar(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    actions: @Composable ColumnScope.() -> Unit = {},
) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(surface)
            .border(1.dp, strokeSoft)
            .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without onBack, the title starts right at the row's left padding.
        if (onBack != null) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = textPrimary)
            }
        }
        // weight(1f) gives the title column all the width the back button and actions leave. A
        // long title is therefore cut short instead of pushing the actions off the bar.
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            // The title is held to one line with an ellipsis. The subtitle below has no line
            // limit.
            Text(title, color = textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleLarge)
            subtitle?.let { Text(it, color = textMuted, style = MaterialTheme.typography.bodySmall) }
        }
        // The actions sit in a Column, so several action composables passed here stack one above
        // another, not side by side.
        Column(content = actions)
    }
}
