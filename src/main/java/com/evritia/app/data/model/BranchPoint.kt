package com.evritia.app.data.model

/**
 * 分支点 — 挂在某个 SubScene 的某个 item 之后
 *
 * 每个 BranchPoint 定义一组选项，每个选项带一组 ChecklistItem。
 */
data class BranchPoint(
    /** 分支点标识 */
    val id: String,
    /** 挂在哪个 item 之后 */
    val afterItemId: String,
    /** 分支选择提示文本 */
    val prompt: String,
    /** 选项列表（至少一个） */
    val options: List<BranchOption>
) {
    /**
     * An empty options list throws IllegalArgumentException, so options are never empty.
     */
    init {
        require(options.isNotEmpty()) { "BranchPoint $id 至少需要一个选项" }
    }
}
