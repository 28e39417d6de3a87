package com.evritia.app.data.model

/**
 * 过程框项
 * @param id 唯一标识符
 * @param text 显示文本
 * @param severity 严重程度
 * @param copyable 可复制的内容
 * @param copyLabel 复制提示
 */
data class ChecklistItem(
    val id: String,
    val text: String,
    val severity: Severity = Severity.Normal,
    val copyable: String? = null,
    val copyLabel: String? = null
)
