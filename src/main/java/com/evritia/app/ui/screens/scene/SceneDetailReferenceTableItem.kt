/*
 * Shows a scene's reference table in a box with 12.dp of horizontal padding, or only the empty
 * padded box when the scene has no table.
 */
package com.evritia.app.ui.screens.scene

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evritia.app.data.model.Scene
import com.evritia.app.ui.components.ReferenceTableView

/**
 * 场景的参考表，左右各留 12.dp。
 */
@Composable
internal fun SceneDetailReferenceTableItem(
    scene: Scene,
) {
    // TopStart alignment places a table narrower than the box at its upper-left corner.
    Box(Modifier.padding(horizontal = 12.dp), contentAlignment = Alignment.TopStart) {
        scene.referenceTable?.let { ReferenceTableView(it) }
    }
}
