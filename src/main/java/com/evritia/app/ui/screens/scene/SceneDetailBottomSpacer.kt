package com.evritia.app.ui.screens.scene

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The scene list's last item: a bottom spacer. */
internal val SceneDetailBottomSpacer: @Composable LazyItemScope.() -> Unit = {
      // Fixed 24dp gap that ignores itemScope, so output never depends on the item.
      Spacer(Modifier
        .height(24.dp))
}
