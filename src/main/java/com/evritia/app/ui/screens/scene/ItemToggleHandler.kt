/*
 * Produces a per-sub-scene toggle callback that looks up an item's display text by id and passes
 * it, with the sub-scene id, to handleToggle.
 */
package com.evritia.app.ui.screens.scene

import androidx.compose.material3.SnackbarHostState

import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.SubScene
import com.evritia.app.state.PocketViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Handler：toggle 一个 sub-scene 项；找不到对应条目时用 itemId 作文案。
 */
internal val ItemToggleHandler: (SubScene, Scene, PocketViewModel, CoroutineScope, SnackbarHostState) -> ((String) -> Unit) =
    { sub, scene, vm, scope, snackbarHostState ->
        { itemId ->
            val text = sub.items.firstOrNull { it.id == itemId }?.text ?: itemId
            // If no item in sub.items has a matching id, the raw id is passed as itemText; for
            // example, an unknown "x1" is passed as "x1".
            handleToggle(
                scene = scene,
                vm = vm,
                scope = scope,
                snackbarHostState = snackbarHostState,
                subId = sub.id,
                itemId = itemId,
                itemText = text,
            )
        }
    }
