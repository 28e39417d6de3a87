/*
 * Factory that returns a new mutable Boolean state, starting false, on every call.
 */
package com.evritia.app.ui.screens.scene

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowResetConfirmState : Function0<MutableState<Boolean>> {
    override fun invoke() = mutableStateOf(false)
}
