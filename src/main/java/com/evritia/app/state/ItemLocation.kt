package com.evritia.app.state

import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.SubScene

/** 条目所属的场景/子场景，以及所在的分支与选项（若有） */
data class ItemLocation(
    val scene: Scene,
    val subScene: SubScene?,   // null 表示场景下的扁平项
    val item: ChecklistItem,
    val branchId: String? = null,
    val optionId: String? = null,
)
