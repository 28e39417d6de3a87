/*
 * Looks up this scene's completion and first-touch timestamps in the two maps. It works out the
 * elapsed whole minutes and shows CompletionBanner, whose archive action resets the scene through
 * the view model.
 */
package com.evritia.app.ui.screens.scene

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evritia.app.data.model.Scene
import com.evritia.app.state.PocketViewModel

/**
 * 完成横幅：显示完成时间与从首次操作到完成（未完成则到现在）所用的分钟数，
 * 并提供重置本场景的入口。
 */
@Composable
fun AnimatedVisibilityScope.SceneCompletionBanner(
    scene: Scene,
    completedAt: State<Map<String, Long>>,
    firstTouch: State<Map<String, Long>>,
    vm: PocketViewModel,
) {
    val completedAtMs = completedAt.value[scene.id]
    val firstTouchMs = firstTouch.value[scene.id]
    // Elapsed time runs to completion, or to now while the scene is still open, in whole minutes.
    // For example, first touch 0 and completion 150_000 ms give 2. A negative span becomes 0, and
    // no first touch gives null.
    val elapsed = if (firstTouchMs != null) {
        ((completedAtMs ?: System.currentTimeMillis()) - firstTouchMs)
            .let { ms -> (ms / 60_000L).coerceAtLeast(0) }
    } else null
    CompletionBanner(
        completedAt = completedAtMs,
        elapsedMin = elapsed,
        onArchive = { vm.resetScene(scene.id) },
    )
}
