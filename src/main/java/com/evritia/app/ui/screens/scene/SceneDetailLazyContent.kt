/*
 * Fills a lazy column for a scene's detail screen. It adds a progress header, then a reference
 * table if the scene has one, then either a single checklist block for flat scenes or one keyed
 * row per sub-scene. A bottom spacer comes last. Checked keys and branch selections are passed on
 * as State holders, so rows read `.value` when they compose.
 */
package com.evritia.app.ui.screens.scene

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import com.evritia.app.data.model.Scene
import com.evritia.app.state.PocketViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * done and total are plain values captured at construction, so a changed count needs a new
 * instance.
 */
internal class SceneDetailLazyContent(
    private val scene: Scene,
    private val done: Int,
    private val total: Int,
    private val checked: State<Set<String>>,
    private val vm: PocketViewModel,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val branchSelections: State<Map<String, String>>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { ProgressHeaderItem(scene = scene, done = done, total = total) }
        if (scene.referenceTable != null) {
            lazyColumn.item { SceneDetailReferenceTableItem(scene = scene) }
        }
        if (scene.isFlat) {
            lazyColumn.item {
                SceneDetailChecklistItem(
                    scene = scene,
                    checked = checked, vm = vm,
                    scope = coroutineScope, snackbarHostState = snackbarHostState
                )
            }
        } else {
            // Each row is keyed by SubSceneIdSelector applied to its sub-scene, and every row gets
            // the same null content type through the index adapters.
            val subScenes = scene.subScenes
            lazyColumn.items(
                count = subScenes.size,
                key = KeyAt(SubSceneIdSelector, subScenes),
                contentType = ContentTypeAt(DefaultContentType, subScenes)
            ) { index ->
                SubSceneItemContent(
                    items = subScenes,
                    index = index,
                    checked = checked,
                    scene = scene,
                    vm = vm,
                    coroutineScope = coroutineScope,
                    snackbarHostState = snackbarHostState,
                    branchSelections = branchSelections
                )
            }
        }
        // The spacer is added after either branch, so it is always the final item.
        lazyColumn.item(content = SceneDetailBottomSpacer)
    }
}
