package com.evritia.app.data.model

/**
 * 参考表。
 * @param rows List<Pair<label, value>>
 */
data class ReferenceTable(
    val title: String,
    val caption: String,
    val rows: List<Pair<String, String>>
)
