/*
 * Three outcomes: Ok, Locked carrying an item's text, or NotFound.
 */
package com.evritia.app.state

sealed class ToggleResult {
    object Ok : ToggleResult()
    data class Locked(val lockedItemText: String) : ToggleResult()
    object NotFound : ToggleResult()
}
