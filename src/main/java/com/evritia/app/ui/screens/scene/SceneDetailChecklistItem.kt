/*
 * Renders a scene's top-level checklist as a bordered column with one row per flat item. Each row
 * takes its checked state from the shared set of keys and its lock state from the view model.
 * Toggling a row goes through handleToggle with a null sub-scene id, which matches the null passed
 * to keyOf and isItemLocked.
 */
package com.evritia.app.ui.screens.scene

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evritia.app.data.model.Scene
import com.evritia.app.state.PocketViewModel
import com.evritia.app.ui.components.ChecklistRow
import com.evritia.app.ui.theme.bg
import com.evritia.app.ui.theme.stroke

import kotlinx.coroutines.CoroutineScope

/**
 * 场景顶层 checklist：按 flatItems 顺序逐行显示，带背景与描边。
 */
@Composable
internal fun SceneDetailChecklistItem(
    scene: Scene,
    checked: State<Set<String>>,
    vm: PocketViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // Rows follow flatItems order; an empty list leaves only the padded, bordered background.
    // Emit checklist rows as a sequential flat list.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).background(bg).border(1.dp, stroke),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        for (item in scene.flatItems) {
            // Top-level rows use the scene-id key without a sub-scene prefix
            val key = scene.keyOf(null, item.id)
            // Reading checked.value during composition subscribes this composable to the state, so
            // any change to the set recomposes the rows.
            val rowChecked = key in checked.value
            // The onToggle lambda captures this loop's item, so each row toggles its own id and
            // text. The locked flag is read from the view model on every composition.
            ChecklistRow(
                item = item,
                checked = rowChecked,
                onToggle = {
                    handleToggle(
                        scene = scene, vm = vm, scope = scope,
                        snackbarHostState = snackbarHostState,
                        subId = null,
                        itemId = item.id, itemText = item.text,
                    )
                },
                locked = vm.isItemLocked(scene, null, item),
            )
        }
    }
}
