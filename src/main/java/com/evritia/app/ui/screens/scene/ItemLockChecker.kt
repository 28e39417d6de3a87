package com.evritia.app.ui.screens.scene

import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.SubScene
import com.evritia.app.state.PocketViewModel

/**
 * sub-scene 级锁判定：条目是否被锁定。
 */
internal val ItemLockChecker:
    (PocketViewModel, Scene, SubScene) -> ((ChecklistItem) -> Boolean) =
    { vm, scene, sub -> { item -> vm.isItemLocked(scene, sub, item) } }
