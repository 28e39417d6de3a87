/*
 * Builds, from a scene, sub-scene, view model and branch-selection state, a callback that switches
 * one branch to a new option and also hands the view model the option selected before.
 */
package com.evritia.app.ui.screens.scene

import androidx.compose.runtime.State

import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.SubScene
import com.evritia.app.state.PocketViewModel

/** 切换分支选项：连同当前已选项（按 "scene|sub|branch" 查找）交给 VM */
internal val BranchOptionSwitcher: (Scene, SubScene, PocketViewModel, State<Map<String, String>>) -> ((String, String) -> Unit) =
    { scene, sub, vm, branchSelections -> { branchId, newOptionId ->
        val prefix = scene.id + "|" + sub.id + "|"
        // Read when the callback runs, so the latest selection is used; this is null when the
        // branch has no entry in the map.
        val oldSel = branchSelections.value[prefix + branchId]
        vm.switchBranchOption(scene.id, sub.id, branchId, oldSel, newOptionId)
    } }
