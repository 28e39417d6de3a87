/*
 * Wraps the view model's lock check as a function of branch id, option id and item, with the scene
 * and sub-scene fixed at construction.
 */
package com.evritia.app.ui.screens.scene

import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.SubScene
import com.evritia.app.state.PocketViewModel

internal class BranchItemLockChecker(
    private val vm: PocketViewModel,
    private val scene: Scene,
    private val sub: SubScene
) : Function3<String, String, ChecklistItem, Boolean> {
    override fun invoke(branchId: String, optionId: String, item: ChecklistItem): Boolean =
        vm.isItemLocked(scene, sub, item, branchId, optionId)
}
