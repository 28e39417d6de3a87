/*
 * Renders the scene's title and subtitle with its done-of-total count as one LazyColumn item,
 * passing every value straight through to ProgressHeader.
 */
package com.evritia.app.ui.screens.scene

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evritia.app.data.model.Scene
import com.evritia.app.ui.components.ProgressHeader

/**
 * 进度头部，作为 LazyColumn item 显示场景标题与完成进度。
 */
@Composable
fun LazyItemScope.ProgressHeaderItem(scene: Scene, done: Int, total: Int) {
    ProgressHeader(
        title = scene.title,
        subtitle = scene.subtitle,
        done = done,
        total = total,
    )
}
