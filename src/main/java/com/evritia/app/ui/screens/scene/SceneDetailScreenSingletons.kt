package com.evritia.app.ui.screens.scene

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object SceneDetailScreenSingletons {
  internal
      /**
       * One shared instance of the scene list's bottom spacer.
       */
      val bottomSpacer: @Composable LazyItemScope.() -> Unit =
      SceneDetailBottomSpacer
}
