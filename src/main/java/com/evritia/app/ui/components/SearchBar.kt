/*
 * Draws a search input that keeps no text of its own: the caller passes the query in and receives
 * every edit through onQueryChange, including the clear action. The placeholder and the clear icon
 * both depend on whether the query is empty, so exactly one of them is shown at a time.
 */
package com.evritia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.evritia.app.ui.theme.accent
import com.evritia.app.ui.theme.bg
import com.evritia.app.ui.theme.stroke
import com.evritia.app.ui.theme.textMuted
import com.evritia.app.ui.theme.textPrimary

/**
 * The caller must store each value sent to onQueryChange and pass it back as query; otherwise
 * typing has no visible effect.
 */
@Composable
fun SearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String = "搜索场景或步骤",
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(bg)
            .border(1.dp, stroke)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Search, contentDescription = "搜索", tint = accent)
        // weight(1f) gives the text area all the row width left after the icons, and TopStart
        // places the placeholder at the same origin as the typed text.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            if (query.isEmpty()) {
                Text(placeholder, style = MaterialTheme.typography.bodyMedium, color = textMuted)
            }
            // Drawn after the placeholder, so it sits on top and takes the touches.
            // ImeAction.Search only sets the keyboard's action button, because no keyboardActions
            // handler is passed.
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = textPrimary),
                singleLine = true,
                cursorBrush = SolidColor(accent),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search)
            )
        }
        // Tapping this icon sends an empty string through the same callback, so the placeholder
        // returns once the caller stores it.
        if (query.isNotEmpty()) {
            Icon(
                Icons.Default.Close,
                contentDescription = "清空搜索",
                tint = textMuted,
                modifier = Modifier.clickable { onQueryChange("") }
            )
        }
    }
}
