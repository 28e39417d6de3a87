/*
 * Shows an overflow icon button that opens a dropdown of the given actions. The open flag is
 * remembered for this call site. Tapping the button sets it, and both a dismiss request and
 * choosing an item clear it. Choosing an item closes the menu before its action runs. A disabled
 * action still appears as an item but cannot be chosen.
 */
package com.evritia.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.evritia.app.ui.theme.textPrimary

/** 「更多」按钮：点开下拉菜单，选中一项先收起菜单再执行它。 */
@Composable
fun PocketOverflowMenu(actions: List<OverflowAction>, contentDescription: String) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded = true }) {
            Icon(Icons.Filled.MoreVert, contentDescription = contentDescription, tint = textPrimary)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            actions.forEach { action ->
                DropdownMenuItem(
                    text = { Text(action.label) },
                    onClick = { expanded = false; action.onClick() },
                    leadingIcon = action.icon?.let { icon -> { Icon(icon, contentDescription = null) } },
                    enabled = action.enabled,
                )
            }
        }
    }
}
