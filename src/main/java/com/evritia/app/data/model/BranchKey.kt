package com.evritia.app.data.model

/**
 * 解析后的分支 key
 */
data class BranchKey(
    val subSceneId: String,
    val branchId: String,
    val optionId: String,
    val itemId: String
)
