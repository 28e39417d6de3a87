/*
 * Data for one action entry: key, label, optional icon, enabled flag, and a click handler that
 * does nothing by default.
 */
package com.evritia.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class OverflowAction(
    val key: String,
    val label: String,
    val icon: ImageVector? = null,
    val enabled: Boolean = true,
    val onClick: () -> Unit = {},
)
