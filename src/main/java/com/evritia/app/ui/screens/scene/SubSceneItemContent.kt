/*
 * Composes one sub-scene card for a lazy row. The sub-scene is picked from the list by index. Each
 * callback the card needs is built as a small function object bound to this scene and sub-scene.
 * Branch selections are narrowed to this sub-scene before they are handed over.
 */
package com.evritia.app.ui.screens.scene

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.SubScene
import com.evritia.app.state.PocketViewModel
import com.evritia.app.ui.components.SubSceneCard

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun SubSceneItemContent(
    items: List<SubScene>,
    index: Int,
    checked: State<Set<String>>,
    scene: Scene,
    vm: PocketViewModel,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    branchSelections: State<Map<String, String>>
) {
    // The index must lie within items; the caller's count is the size of this same list.
    val sub = items[index]
    Box(modifier = Modifier.padding(horizontal = 12.dp)) {
        // Prefix example: with scene id "s1" and sub id "a", key "s1|a|b2" is passed as "b2". Key
        // "s1|ab|x" is dropped, because the prefix includes the trailing bar.
        SubSceneCard(
            subScene = sub,
            checkedKeys = checked.value,
            onToggleItem = ItemToggleHandler(sub, scene, vm, coroutineScope, snackbarHostState),
            itemKey = ItemKeyMapper(scene, sub),
            isItemLocked = ItemLockChecker(vm, scene, sub),
            // Selections belonging to this sub-scene, keyed without the "sceneId|subId|" prefix
            branchSelections = branchSelections.value
                .filterKeys { it.startsWith(scene.id + "|" + sub.id + "|") }
                .mapKeys { it.key.removePrefix(scene.id + "|" + sub.id + "|") },
            onSelectBranch = BranchOptionSwitcher(scene, sub, vm, branchSelections),
            branchItemKey = BranchItemKeyFormatter(scene, sub),
            onBranchItemToggle = BranchItemToggleHandler(scene, sub, vm),
            isBranchItemLocked = BranchItemLockChecker(vm, scene, sub)
        )
    }
}
