package com.evritia.app.data.model

/**
 * 分支的某项选项
 */
data class BranchOption(
    /** 该选项的标识 */
    val id: String,
    /** 选项显示文字 */
    val label: String,
    /** 该选项对应的 ChecklistItem 列表 */
    val items: List<ChecklistItem> = emptyList()
)
