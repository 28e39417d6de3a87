package com.evritia.app.ui.screens.scene

import com.evritia.app.data.model.ItemKey
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.SubScene

/** 拼装分支项的 key 字符串 */
internal val BranchItemKeyFormatter =
    { scene: Scene, sub: SubScene ->
        { branchId: String, optionId: String, itemId: String ->
            ItemKey.formatBranchItem(scene.id, sub.id, branchId, optionId, itemId)
        }
    }
