package com.evritia.app.ui.screens.scene

import com.evritia.app.data.model.ItemKey
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.SubScene
import com.evritia.app.state.PocketViewModel

// Toggles a branch item; the item's text is used as its label when the item can be found.
internal class BranchItemToggleHandler(
    private val scene: Scene,
    private val sub: SubScene,
    private val vm: PocketViewModel
) : Function3<String, String, String, Unit> {
    override fun invoke(branchId: String, optionId: String, itemId: String) {
        val key = ItemKey.formatBranchItem(scene.id, sub.id, branchId, optionId, itemId)
        // Each level is matched by id in turn; a missing branch, option or item gives null.
        val item = sub.branches.firstOrNull { it.id == branchId }
            ?.options?.firstOrNull { it.id == optionId }
            ?.items?.firstOrNull { it.id == itemId }
        // Falls back to the raw itemId as the label, so toggling still works when no matching item
        // exists.
        vm.toggle(key, item?.text ?: itemId)
    }
}
