package com.evritia.app.ui.screens.scene

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.Function3

internal object `ComposableSingletons$SceneDetailScreenKt` {
  internal
      /**
       * One shared instance, whose key 486446370 must match the lambda's trace key.
       */
      val lambda_1: Function3<Any?, Composer, Int, Any?> =
      composableLambdaInstance(486446370, false,
      SceneDetailScreenItemLambda)
}
