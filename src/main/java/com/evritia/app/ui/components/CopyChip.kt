/*
 * Renders a clickable chip that shows a label and a value. A click calls onCopy and then sets a
 * local justCopied flag. The chip does no copying itself; that is left to onCopy. The flag drives
 * animated border and icon colours and swaps the copy icon for a done icon. A LaunchedEffect keyed
 * on the flag clears it again after 900 ms.
 */
package com.evritia.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evritia.app.ui.theme.accent
import com.evritia.app.ui.theme.accentMuted
import com.evritia.app.ui.theme.check
import com.evritia.app.ui.theme.textPrimary
import kotlinx.coroutines.delay

@Composable
fun CopyChip(
    label: String,
    value: String,
    onCopy: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The flag lives in remember, so it is per chip instance and is reset if the chip leaves
    // composition.
    var justCopied by remember { mutableStateOf(false) }
    // While not copied, the border uses accent at 55% alpha, so it looks dimmer than the
    // full-accent icon.
    val borderColor by animateColorAsState(
        targetValue = if (justCopied) check else accent.copy(alpha = 0.55f),
        label = "copyChipBorder",
    )
    val iconColor by animateColorAsState(
        targetValue = if (justCopied) check else accent,
        label = "copyChipIcon",
    )
    // Reset the "copied" indicator shortly after a copy.
    LaunchedEffect(justCopied) {
        // The effect restarts only when the flag changes value. A second click within the 900 ms
        // sets true again, which is no change, so the timer is not extended.
        if (justCopied) {
            delay(900)
            justCopied = false
        }
    }
    // Background and border come before padding, so they cover the padded area, and clickable
    // wraps the padding, so the whole chip is the tap target.
    Row(
        modifier = modifier
            .background(accentMuted.copy(alpha = 0.25f), RoundedCornerShape(4.dp))
            .border(1.dp, borderColor, RoundedCornerShape(4.dp))
            .clickable { onCopy(); justCopied = true }
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and its content description switch with the flag, so what is announced matches
        // what is shown.
        Icon(
            imageVector = if (justCopied) Icons.Outlined.Done else Icons.Outlined.ContentCopy,
            contentDescription = if (justCopied) "已复制" else "复制",
            modifier = Modifier.padding(0.dp),
            tint = iconColor,
        )
        // Label and value are joined with two spaces, e.g. label "ID" and value "42" shows "ID
        // 42".
        Text("$label  $value", color = textPrimary, style = MaterialTheme.typography.bodySmall)
    }
}
