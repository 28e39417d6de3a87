/*
 * Holds one shared empty composable lambda, for reuse wherever empty content is needed.
 */
package com.evritia.app.ui.components

import androidx.compose.runtime.Composable

internal object CommonSingletons {
    internal val emptyContent: @Composable () -> Unit = {}
}
