package com.evritia.app.data.model

/**
 * Declaration order fixes ordinal and compareTo, so reordering changes any ranking of these
 * values.
 */
enum class Severity {
    Normal,     // 普通
    Warn,       // 警告
    Optional,   // 可选
}
