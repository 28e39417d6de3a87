/*
 * Records an item key, its previous checked state and a label.
 */
package com.evritia.app.state

data class UndoEntry(
    val key: String,
    val previousChecked: Boolean,
    val label: String,
)
