/*
 * Holds a message tied to one item's scene, sub-scene and item ids.
 */
package com.evritia.app.state

data class LockedHint(
    val sceneId: String,
    val subSceneId: String,
    val itemId: String,
    val message: String,
)
