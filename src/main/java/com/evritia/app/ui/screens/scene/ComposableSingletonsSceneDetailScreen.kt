package com.evritia.app.ui.screens.scene

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$SceneDetailScreenKt` {
  internal
      /**
       * One shared instance of the scene list's bottom spacer.
       */
      val lambda_1: @Composable LazyItemScope.() -> Unit =
      SceneDetailScreenItemLambda
}
