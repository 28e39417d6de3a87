/*
 * Failure types for spreadsheet import, each a RuntimeException with a fixed message;
 * ParseFailure's message also carries the row number and the reason.
 */
package com.evritia.app.data.excel

sealed class ImportError(message: String) : RuntimeException(message) {
    object EmptyFile : ImportError("Excel 文件为空")
    object NoHeader : ImportError("找不到表头行")
    object MissingRequiredColumn : ImportError("缺少必需列:场景标题 / 子场景标题 / 项目文本")
    data class ParseFailure(val row: Int, val reason: String) : ImportError("第 $row 行解析失败:$reason")
}
