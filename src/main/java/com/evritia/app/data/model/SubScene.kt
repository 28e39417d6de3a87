/*
 * Holds a sub-scene's linear items plus branch points, each found by the item it follows.
 */
package com.evritia.app.data.model

/**
 * 子场景包含线性勾选项与可选的分支点。
 */
data class SubScene(
    val id: String,
    val title: String,
    val items: List<ChecklistItem>,
    val branches: List<BranchPoint> = emptyList(),
    val strictOrder: Boolean = true,
) {
    /** 找到紧跟在 itemId 之后的分支（若有） */
    fun branchAfter(itemId: String): BranchPoint? =
        branches.firstOrNull { it.afterItemId == itemId }

    /**
     * Counts the items of every option in every branch, not just one path through them.
     */
    val totalItemCount: Int
        get() = items.size + branches.sumOf { b -> b.options.sumOf { it.items.size } }
}
