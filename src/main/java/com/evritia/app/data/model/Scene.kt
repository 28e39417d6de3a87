/*
 * Models one flow node whose items live either in sub-scenes or in a flat list, and derives item
 * counts and item keys from that layout.
 */
package com.evritia.app.data.model

/**
 * 场景 = 流程中的一个节点。
 */
data class Scene(
    val id: String,
    val packageId: String,
    val title: String,
    val subtitle: String? = null,
    val subScenes: List<SubScene> = emptyList(),
    val flatItems: List<ChecklistItem> = emptyList(),  // 无 subScene 的扁平场景
    val referenceTable: ReferenceTable? = null,
    val strictOrder: Boolean = true,
) {
    /**
     * Flat only when sub-scenes are empty, so flatItems are ignored by the count if both lists are
     * filled.
     */
    val isFlat: Boolean get() = flatItems.isNotEmpty() && subScenes.isEmpty()

    val totalItemCount: Int
        get() = if (isFlat) flatItems.size else subScenes.sumOf { it.totalItemCount }

    fun keyOf(subSceneId: String?, itemId: String) =
        ItemKey.format(id, subSceneId, itemId)
}
