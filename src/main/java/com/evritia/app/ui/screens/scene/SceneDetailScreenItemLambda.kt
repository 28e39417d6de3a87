package com.evritia.app.ui.screens.scene

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.Function3
import kotlin.jvm.internal.Lambda

internal object SceneDetailScreenItemLambda :
    Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
  override operator fun invoke(
    itemScope: LazyItemScope,
    composer: Composer,
    changed: Int,
  ): Unit {
    // Skip only when the inputs are unchanged and the composer allows skipping
    if (changed and 0b1010001 != 0b10000 || !composer.skipping) {
      if (isTraceInProgress()) {
        // Uses the same key as composableLambdaInstance, so trace events pair with this lambda.
        traceEventStart(486446370, changed, -1, "com.evritia.app.ui.screens.scene.ComposableSingletons\$SceneDetailScreenKt.lambda-1.<anonymous> (SceneDetailScreen.kt:274)")
      }
      // Fixed 24dp gap that ignores itemScope, so output never depends on the item.
      Spacer(Modifier
        .height(24.dp), composer, 6)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Keeps the Spacer already emitted rather than recomposing it.
      composer.skipToGroupEnd()
    }
  }
}
