package com.evritia.app.ui.screens.scene

import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.SubScene

/**
 * Returns the scene-level check key for the row identified by (sub.id, itemId).
 */
internal val ItemKeyMapper: (Scene, SubScene) -> ((String) -> String) =
    { scene, sub ->
        { itemId -> scene.keyOf(sub.id, itemId) }
    }
