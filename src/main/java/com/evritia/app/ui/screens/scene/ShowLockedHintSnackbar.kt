/*
 * Shows the locked-step hint as a short snackbar with an acknowledge action, then clears the hint
 * in the view model.
 */
package com.evritia.app.ui.screens.scene

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import com.evritia.app.state.LockedHint
import com.evritia.app.state.PocketViewModel

/**
 * 弹 Snackbar 告诉用户为什么 Step 没进入。
 *
 * Snackbar 结束后清空 viewModel 中的提示状态。
 */
suspend fun showLockedHintSnackbar(
    snackbarHostState: SnackbarHostState,
    hint: LockedHint,
    vm: PocketViewModel,
) {
    snackbarHostState.showSnackbar(
        message = hint.message,
        actionLabel = "知道了",
        duration = SnackbarDuration.Short,
    )
    // Runs only after showSnackbar returns, on dismissal or on the action. If the coroutine is
    // cancelled while the snackbar is showing, the hint is not consumed.
    vm.consumeLockedHint()
}
