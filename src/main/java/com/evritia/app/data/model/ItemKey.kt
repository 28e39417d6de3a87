/*
 * Builds and parses dot-separated checklist item keys. format and formatBranchItem produce
 * regular, flat and branch keys. formatBranchItemOrRegular picks between them from nullable branch
 * context, and parseBranchFromKey returns a BranchKey only when the third segment starts with
 * BRANCH_PREFIX.
 */
package com.evritia.app.data.model

/**
 * ChecklistItem key 解析工具
 *
 * key 格式：
 * - 常规：`{sceneId}.{subSceneId}.{itemId}`
 * - 分支内 item：`{sceneId}.{subSceneId}.@@branch@{branchPointId}.{optionId}.{itemId}`
 * - 扁平场景 item：`{sceneId}.@@flat.{itemId}`（无 subSceneId）
 */
object ItemKey {

    private const val FLAT = "@@flat"

    /** 构建 key */
    fun format(sceneId: String, subSceneId: String?, itemId: String): String =
        if (subSceneId == null) "$sceneId.$FLAT.$itemId"
        else "$sceneId.$subSceneId.$itemId"

    /** 构建分支内 item key */
    fun formatBranchItem(
        sceneId: String,
        subSceneId: String,
        branchId: String,
        optionId: String,
        itemId: String
    ): String = "$sceneId.$subSceneId.$BRANCH_PREFIX$branchId.$optionId.$itemId"

    /** 根据 branch context 构建分支内 item key（branch 信息可空） */
    fun formatBranchItemOrRegular(
        sceneId: String,
        subSceneId: String?,
        branchId: String?,
        optionId: String?,
        itemId: String
    ): String {
        return if (branchId != null && optionId != null) {
            // A missing subSceneId becomes an empty segment here, not the flat marker, so the key
            // keeps the branch shape that parseBranchFromKey expects.
            formatBranchItem(sceneId, subSceneId ?: "", branchId, optionId, itemId)
        } else {
            format(sceneId, subSceneId, itemId)
        }
    }

    /** 从 key 解析分支信息 */
    fun parseBranchFromKey(key: String): BranchKey? {
        val parts = key.split(".")
        // Fewer than five segments cannot form a branch key, so regular and flat keys return null
        // here.
        if (parts.size < 5) return null
        val subSceneId = parts[1]
        val branchSegment = parts[2]
        if (!branchSegment.startsWith(BRANCH_PREFIX)) return null
        val branchId = branchSegment.removePrefix(BRANCH_PREFIX)
        val optionId = parts[3]
        val itemId = parts.drop(4).joinToString(".")
        return BranchKey(
            subSceneId = subSceneId,
            branchId = branchId,
            optionId = optionId,
            itemId = itemId
        )
    }

    /** 分支 key 前缀（检测用） */
    const val BRANCH_PREFIX = "@@branch@"
}
