/*
 * Defines composable lambdas as top-level values, so each one is a single shared instance rather
 * than a new lambda built on every use. The LazyItemScope ones fit lazy list item slots and add
 * either fixed spacing or a muted text row.
 */
package com.evritia.app.ui.screens.role

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evritia.app.ui.theme.textMuted

// --- stable lambda singletons for RoleTabScreen -----------------------------------------

internal val packageListBottomSpacer:
    @Composable LazyItemScope.() -> Unit =
    {
        Spacer(Modifier.height(24.dp))
}


/**
 * Header row with a 20dp gap above it, then a muted label-style caption inset 20dp on each side.
 */
internal val loadedPackagesHeader:
    @Composable LazyItemScope.() -> Unit =
    {
        Spacer(Modifier.height(20.dp))
        Text(
            "已加载的包",
            Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
            color = textMuted,
            style = MaterialTheme.typography.labelLarge,
        )
    }


/**
 * Muted small-body hint row with 8dp vertical padding, twice the header's 4dp.
 */
internal val noPackagesHint:
    @Composable LazyItemScope.() -> Unit =
    {
        Text(
            "还没有包。导入一个 Excel 模板开始使用。",
            Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            color = textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
    }


/**
 * Draws the same 24dp gap as packageListBottomSpacer, but is kept as a separate instance.
 */
internal val homeListBottomSpacer:
    @Composable LazyItemScope.() -> Unit =
    {
        Spacer(Modifier.height(24.dp))
}


/**
 * Draws nothing, for a composable slot that must be filled but should stay empty.
 */
internal val emptyContent: @Composable () -> Unit = {}
