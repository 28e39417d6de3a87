/*
 * Holds a checklist's progress state and exposes it as read-only StateFlows for the UI: which
 * items are checked and when, when each scene was first touched and completed, an undo stack,
 * branch option choices, and a lock hint. Packages and their scenes are loaded once from
 * CustomScenesRepository, and every package change is saved back through persist. Toggles go
 * through toggle, which finds the item's location from its key, enforces strict order, and then
 * hands off to applyToggle. applyToggle updates check state, timestamps, completion and the undo
 * stack together. Branch selections decide which option items count toward a scene's progress.
 */
package com.evritia.app.state

import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evritia.app.data.CustomScenesRepository
import com.evritia.app.data.ImportedSnapshot
import com.evritia.app.data.content.DmScenes
import com.evritia.app.data.content.MmScenes
import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.ItemKey
import com.evritia.app.data.model.Package
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.Severity
import com.evritia.app.data.model.SubScene
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Survives configuration changes; all state lives in memory, and only packages and scenes are
 * handed to the repository.
 */
class PocketViewModel(application: Application) : AndroidViewModel(application) {
    private val repo = CustomScenesRepository(application)

    /**
     * Item keys that are currently checked; most progress and lock queries read this set's current
     * value.
     */
    private val _checked = MutableStateFlow<Set<String>>(emptySet())
    val checked = _checked.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery = _searchQuery.asStateFlow()

    /** Item key -> time the item was checked, in millis. */
    private val _itemCheckTime = MutableStateFlow<Map<String, Long>>(emptyMap())
    val itemCheckTime = _itemCheckTime.asStateFlow()

    /**
     * Scene id to the time its first item was checked; set only when an item is checked and never
     * moved later by further checks.
     */
    private val _sceneFirstTouch = MutableStateFlow<Map<String, Long>>(emptyMap())
    val sceneFirstTouch = _sceneFirstTouch.asStateFlow()

    /**
     * Scene id to the time its countable items all became checked; removed again as soon as the
     * scene is no longer complete.
     */
    private val _sceneCompletedAt = MutableStateFlow<Map<String, Long>>(emptyMap())
    val sceneCompletedAt = _sceneCompletedAt.asStateFlow()

    /**
     * Entries in the order they happened; undo takes from the end.
     */
    private val _undoStack = MutableStateFlow<List<UndoEntry>>(emptyList())
    val undoStack = _undoStack.asStateFlow()

    /**
     * Set when toggle refuses an item because of strict order; cleared by consumeLockedHint or
     * resetAll.
     */
    private val _lockedHint = MutableStateFlow<LockedHint?>(null)
    val lockedHint = _lockedHint.asStateFlow()

    private val _packages = MutableStateFlow<List<Package>>(emptyList())
    val packages = _packages.asStateFlow()

    private val _scenesByPackage = MutableStateFlow<Map<String, List<Scene>>>(emptyMap())
    val scenesByPackage = _scenesByPackage.asStateFlow()

    /** Branch selections: key = "sceneId|subSceneId|branchId", value = optionId. */
    private val _branchSelections = MutableStateFlow<Map<String, String>>(emptyMap())
    val branchSelections = _branchSelections.asStateFlow()

    /** Generate key for branch selection map. */
    fun branchSelectionKey(sceneId: String, subSceneId: String, branchId: String) =
        "$sceneId|$subSceneId|$branchId"

    /** Set once the repository load below has landed; persist saves nothing before that. */
    private var loaded = false

    init {
        viewModelScope.launch {
            // Runs asynchronously, so callers may briefly see empty packages and scenes. Packages
            // added before it lands are kept after the stored ones and saved with them.
            val snap = repo.load()
            // For example, if the stored packages are [A, B] and C was added before the load
            // finished, the list becomes [A, B, C]. A stored package wins over an early one with
            // the same id.
            val early = _packages.value.filter { p -> snap.packages.none { it.id == p.id } }
            _packages.value = snap.packages + early
            // Stored scene lists replace any early entry under the same id; only scenes of the
            // early-only packages are carried over.
            _scenesByPackage.value = snap.scenesByPackage + _scenesByPackage.value.filterKeys { id -> early.any { it.id == id } }
            // Must be set before persist, which returns without saving while this is false.
            loaded = true
            if (early.isNotEmpty()) persist()
        }
    }

    /** Returns all checklist items with their subScene context (null for flat items). */
    private fun allItemsOf(scene: Scene): Sequence<Pair<SubScene?, ChecklistItem>> = sequence {
        // Flat scenes yield each item with a null sub-scene. Otherwise items of every branch
        // option are yielded, whether or not that option is selected.
        if (scene.isFlat) {
            scene.flatItems.forEach { yield(null to it) }
        } else {
            scene.subScenes.forEach { ss ->
                ss.items.forEach { yield(ss to it) }
                ss.branches.forEach { br -> br.options.forEach { opt -> opt.items.forEach { yield(ss to it) } } }
            }
        }
    }

    /**
     * wasChecked is the state before the toggle, and it is also what the undo entry records. undo
     * relies on that to flip the item back.
     */
    private fun applyToggle(scene: Scene, key: String, wasChecked: Boolean, label: String) {
        val nowChecked = !wasChecked
        _checked.update { if (nowChecked) it + key else it - key }
        _itemCheckTime.update {
            it.toMutableMap().apply { if (nowChecked) put(key, System.currentTimeMillis()) else remove(key) }
        }
        val sceneId = scene.id
        // Only a check sets first touch, and only once; unchecking leaves it as it was.
        if (nowChecked) _sceneFirstTouch.update { if (sceneId in it) it else it + (sceneId to System.currentTimeMillis()) }
        // Completion is recomputed from the already updated checked set, so it reflects this
        // toggle.
        val (done, total) = computeDoneTotal(scene, _checked.value)
        _sceneCompletedAt.update {
            // A scene with no countable items never counts as complete. A completion time that
            // already exists is kept, so re-checking an already complete scene does not move it.
            if (total > 0 && done == total) {
                if (sceneId in it) it else it + (sceneId to System.currentTimeMillis())
            } else {
                it - sceneId
            }
        }
        _undoStack.update { it + UndoEntry(key, wasChecked, label) }
    }

    /** Get effective items for a sub-scene and an optional branch option. */
    private fun effectiveItemsFor(
        scene: Scene, subScene: SubScene?, branchId: String?, optionId: String?,
    ): List<ChecklistItem> {
        // A null sub-scene means a flat scene. A branch id with no match falls back to the
        // sub-scene's own items. A null or unknown option yields no items, so callers find no
        // index for the item.
        if (subScene == null) return scene.flatItems
        if (branchId == null) return subScene.items
        val branch = subScene.branches.find { it.id == branchId } ?: return subScene.items
        val opt = optionId?.let { branch.options.find { o -> o.id == it } } ?: return emptyList()
        return opt.items
    }

    /**
     * Flexible strictOrder helper: computes the next required item index
     * based on an arbitrarily provided items list.
     */
    private fun nextRequiredIndexFlexible(scene: Scene, subSceneId: String?, branchId: String?, optionId: String?, items: List<ChecklistItem>): Int {
        val checked = _checked.value
        // Optional items are skipped. For example, with [required checked, optional, required
        // unchecked], the result is 2. If every required item is checked, the list size is
        // returned.
        items.forEachIndexed { i, item ->
            if (item.severity == Severity.Optional) return@forEachIndexed
            val key = ItemKey.formatBranchItemOrRegular(scene.id, subSceneId, branchId, optionId, item.id)
            if (!checked.contains(key)) return i
        }
        return items.size
    }

    fun doneCount(scene: Scene): Int = computeDoneTotal(scene, _checked.value).first

    fun totalsFor(scene: Scene): Pair<Int, Int> = computeDoneTotal(scene, _checked.value)

    /**
     * Only items of the currently selected option count for a branch. A branch with no selection
     * adds nothing to either number. For example, a sub-scene with 3 own items and a selected
     * option of 2 items gives a total of 5.
     */
    fun computeDoneTotal(scene: Scene, checkedSet: Set<String>): Pair<Int, Int> {
        var done = 0; var total = 0
        if (scene.isFlat) {
            scene.flatItems.forEach {
                total++
                if (checkedSet.contains(scene.keyOf(null, it.id))) done++
            }
        } else {
            scene.subScenes.forEach { sub ->
                sub.items.forEach { total++; if (checkedSet.contains(scene.keyOf(sub.id, it.id))) done++ }
                sub.branches.forEach { branch ->
                    val sel = getBranchSelection(scene.id, sub.id, branch.id)
                    if (sel != null) {
                        val opt = branch.options.find { it.id == sel }
                        if (opt != null) {
                            opt.items.forEach {
                                total++
                                val k = ItemKey.formatBranchItem(scene.id, sub.id, branch.id, sel, it.id)
                                if (checkedSet.contains(k)) done++
                            }
                        }
                    }
                }
            }
        }
        return done to total
    }

    fun sceneById(id: String): Scene? = getSceneByIdMap()[id]

    fun getBranchSelection(sceneId: String, subSceneId: String, branchId: String): String? =
        _branchSelections.value[branchSelectionKey(sceneId, subSceneId, branchId)]

    /**
     * Records the choice only; unlike switchBranchOption, it clears no checks and no completion
     * time.
     */
    fun setBranchSelection(sceneId: String, subSceneId: String, branchId: String, optionId: String) {
        val k = branchSelectionKey(sceneId, subSceneId, branchId)
        _branchSelections.update { it + (k to optionId) }
    }

    /**
     * Clearing stops early if the sub-scene, branch or old option can no longer be found. The new
     * selection is kept either way.
     */
    fun switchBranchOption(
        sceneId: String, subSceneId: String, branchId: String,
        oldOptionId: String?, newOptionId: String,
    ) {
        val k = branchSelectionKey(sceneId, subSceneId, branchId)
        _branchSelections.update { it + (k to newOptionId) }
        val scene = sceneById(sceneId) ?: return
        // The new option's items count from now on, so a complete scene with any of them unchecked
        // is complete no longer.
        val (done, total) = computeDoneTotal(scene, _checked.value)
        if (done < total) _sceneCompletedAt.update { it - sceneId }
        // Clear old option's checks
        if (oldOptionId != null) {
            val sub = scene.subScenes.find { it.id == subSceneId } ?: return
            val branch = sub.branches.find { it.id == branchId } ?: return
            val oldOpt = branch.options.find { it.id == oldOptionId } ?: return
            // Only the old option's check state and check times are removed. The scene's
            // first-touch time stays as it was.
            val keys = oldOpt.items.map { ItemKey.formatBranchItem(sceneId, subSceneId, branchId, oldOptionId, it.id) }.toSet()
            // The old option's keys are removed, and its items no longer count once the selection
            // has changed. Completion was already judged before this step.
            _checked.update { it - keys }
            _itemCheckTime.update { it.filterKeys { k -> k !in keys } }
        }
    }

    fun setQuery(q: String) { _searchQuery.value = q }

    // ── Data-driven lookup helpers ──────────────────────────────────────────

    private fun getAllScenes(): List<Scene> =
        _scenesByPackage.value.values.flatten()

    /**
     * Rebuilt on every call from all packages' scenes. A duplicate key, such as the same scene id
     * in two packages, resolves to the scene that comes later in iteration.
     */
    private fun getItemByKeyMap(): Map<String, ItemLocation> {
        val map = mutableMapOf<String, ItemLocation>()
        for (scene in getAllScenes()) {
            if (scene.isFlat) {
                for (item in scene.flatItems) {
                    map[ItemKey.format(scene.id, null, item.id)] =
                        ItemLocation(scene, null, item)
                }
            } else {
                for (sub in scene.subScenes) {
                    for (item in sub.items) {
                        map[ItemKey.format(scene.id, sub.id, item.id)] =
                            ItemLocation(scene, sub, item)
                    }
                    for (br in sub.branches) {
                        for (opt in br.options) {
                            for (item in opt.items) {
                                // Branch items carry their branch and option ids, so toggle can
                                // find the option's item list and its strict-order position.
                                map[ItemKey.formatBranchItem(scene.id, sub.id, br.id, opt.id, item.id)] =
                                    ItemLocation(scene, sub, item, br.id, opt.id)
                            }
                        }
                    }
                }
            }
        }
        return map
    }

    private fun getSceneByIdMap(): Map<String, Scene> {
        val map = mutableMapOf<String, Scene>()
        // Later scenes with the same id replace earlier ones.
        for (scene in getAllScenes()) map[scene.id] = scene
        return map
    }

    fun scenesForPackage(pkgId: String): List<Scene> =
        _scenesByPackage.value[pkgId] ?: emptyList()

    fun packageById(pkgId: String): Package? =
        _packages.value.find { it.id == pkgId }

    /**
     * Looks only at the sub-scene's own items with plain item keys; branch items are handled by
     * the flexible variant.
     */
    fun nextRequiredIndex(scene: Scene, subScene: SubScene): Int {
        val checked = _checked.value
        subScene.items.forEachIndexed { i, item ->
            if (item.severity == Severity.Optional) return@forEachIndexed
            val key = ItemKey.format(scene.id, subScene.id, item.id)
            if (!checked.contains(key)) return i
        }
        return subScene.items.size
    }

    /**
     * Defaults to plain sub-scene or flat items. Pass branchId and optionId to judge a branch
     * option's item within that option's own list.
     */
    fun isItemLocked(
        scene: Scene, subScene: SubScene?, item: ChecklistItem,
        branchId: String? = null, optionId: String? = null,
    ): Boolean {
        // Strict-order semantics:
        //   - subScene != null → subScene.strictOrder
        //   - subScene == null (flat scene item) → scene.strictOrder
        val isStrictOrder = (subScene != null && subScene.strictOrder) || (subScene == null && scene.strictOrder)
        // Items that are checked or optional are never locked, so the user can always uncheck or
        // skip them.
        if (!isStrictOrder) return false
        val checked = _checked.value
        val key = ItemKey.formatBranchItemOrRegular(scene.id, subScene?.id, branchId, optionId, item.id)
        if (checked.contains(key)) return false
        if (item.severity == Severity.Optional) return false
        // Strict order: the first unchecked required item is unlocked; everything after it is locked.
        val items = effectiveItemsFor(scene, subScene, branchId, optionId)
        val nextIdx = nextRequiredIndexFlexible(scene, subScene?.id, branchId, optionId, items)
        val currIdx = items.indexOfFirst { it.id == item.id }
        // The first unchecked required item itself is not locked, because its index equals
        // nextIdx. An item missing from the list gives -1 and is not locked.
        return currIdx > nextIdx
    }

    /** Returns Locked if blocked by strict order, NotFound for an unknown key, Ok if toggled. */
    fun toggle(key: String, label: String = ""): ToggleResult {
        // The decomposition takes scene, sub-scene, item, branch id and option id in the order
        // ItemLocation's components give them.
        val loc = getItemByKeyMap()[key] ?: return ToggleResult.NotFound
        val (scene, subScene, _, branchId, optionId) = loc
        val isStrictOrder = (subScene != null && subScene.strictOrder) || (subScene == null && scene.strictOrder)
        // Unchecking is never blocked.
        val wasChecked = key in _checked.value
        // The lock check runs only when checking a required item in a strict-order list.
        if (isStrictOrder && !wasChecked && loc.item.severity != Severity.Optional) {
            val items = effectiveItemsFor(scene, subScene, branchId, optionId)
            val nextIdx = nextRequiredIndexFlexible(scene, subScene?.id, branchId, optionId, items)
            val currIdx = items.indexOfFirst { it.id == loc.item.id }
            if (currIdx > nextIdx) {
                val next = items.getOrNull(nextIdx)
                // The step number in the hint is 1-based and shows at most 20 characters of the
                // blocking item's text. An index past the list end shows no text.
                val msg = "请先完成第 ${nextIdx + 1} 步：${next?.text?.take(20) ?: ""}…"
                // Flat items have no sub-scene id, so the hint uses a fixed marker in its place.
                _lockedHint.value = LockedHint(scene.id, subScene?.id ?: "__flat__", loc.item.id, msg)
                return ToggleResult.Locked(loc.item.text)
            }
        }
        applyToggle(scene, key, wasChecked, label)
        return ToggleResult.Ok
    }

    /**
     * If the key no longer maps to an item, for example after its package was removed, the entry
     * is still popped without changing state.
     */
    fun undo() {
        val stack = _undoStack.value
        val last = stack.lastOrNull() ?: return
        val loc = getItemByKeyMap()[last.key]
        // Passing the inverse of the recorded state makes applyToggle flip the item back. It also
        // restores or clears timestamps and completion to match.
        if (loc != null) applyToggle(loc.scene, last.key, !last.previousChecked, last.label)
        // Replace the stack so the entry pushed by applyToggle is dropped too.
        _undoStack.value = stack.dropLast(1)
    }

    /** Clear undo stack. */
    fun clearUndoStack() { _undoStack.value = emptyList() }

    /**
     * Packages and scenes are left untouched and nothing is saved.
     */
    fun resetAll() {
        _checked.value = emptySet()
        _itemCheckTime.value = emptyMap()
        _sceneFirstTouch.value = emptyMap()
        _sceneCompletedAt.value = emptyMap()
        _undoStack.value = emptyList()
        _lockedHint.value = null
        _branchSelections.value = emptyMap()
    }

    fun resetScene(sceneId: String) {
        val prefix = "$sceneId."
        val scene = sceneById(sceneId) ?: return
        // Keys are matched by the scene id followed by a dot. Checked keys with that prefix that
        // no longer map to any item are removed as well.
        val allKeys = getItemByKeyMap().keys.filter { it.startsWith(prefix) }.toSet()
        _checked.update { (it - allKeys).filterNot { k -> k.startsWith(prefix) }.toSet() }
        _itemCheckTime.update { it.filterKeys { k -> k !in allKeys && !k.startsWith(prefix) } }
        _sceneFirstTouch.update { it - sceneId }
        _sceneCompletedAt.update { it - sceneId }
        // Branch selection keys begin with the scene id and a pipe, as built by
        // branchSelectionKey.
        _branchSelections.update { selections ->
            selections.filterKeys { !it.startsWith("$sceneId|") }
        }
    }

    /**
     * Uses a 24-hour hour:minute pattern; null while the scene is not complete.
     */
    fun completedAtText(sceneId: String): String? =
        _sceneCompletedAt.value[sceneId]?.let {
            DateFormat.format("HH:mm", it).toString()
        }

    fun elapsedMinutes(sceneId: String): Long? {
        val start = _sceneFirstTouch.value[sceneId] ?: return null
        val end = _sceneCompletedAt.value[sceneId] ?: System.currentTimeMillis()
        // Integer division rounds down. For example, 150000 ms gives 2. While a scene is still
        // incomplete, the time counts up to now.
        return (end - start) / 60_000
    }

    fun hasBranches(scene: Scene): Boolean =
        scene.subScenes.any { it.branches.isNotEmpty() }

    fun itemKey(sceneId: String, subSceneId: String?, itemId: String) =
        ItemKey.format(sceneId, subSceneId, itemId)

    /**
     * Matching ignores case and surrounding blanks. It searches the title, the subtitle and every
     * item, including unselected branch options.
     */
    fun matches(scene: Scene, query: String): Boolean {
        if (query.isBlank()) return true
        val q = query.trim().lowercase()
        if (scene.title.lowercase().contains(q)) return true
        if (scene.subtitle?.lowercase()?.contains(q) == true) return true
        return allItemsOf(scene).any { (_, item) -> item.text.lowercase().contains(q) }
    }

    /**
     * Returns inclusive ranges for matches that do not overlap. For example, text "abcab" and
     * query "ab" give 0..1 and 3..4.
     */
    fun highlightedIndices(text: String, query: String): List<IntRange> {
        if (query.isBlank()) return emptyList()
        val q = query.trim()
        if (q.isEmpty()) return emptyList()
        val ranges = mutableListOf<IntRange>()
        val lower = text.lowercase(); val lowerQ = q.lowercase()
        var idx = 0
        while (idx <= lower.length - lowerQ.length) {
            val found = lower.indexOf(lowerQ, idx)
            if (found < 0) break
            // The search continues after the end of each match, so "aaa" with query "aa" yields
            // only 0..1.
            ranges.add(found..found + q.length - 1); idx = found + q.length
        }
        return ranges
    }

    /**
     * A package with an empty scene list is ignored. Re-adding an existing id replaces it and
     * moves it to the end of the list.
     */
    fun addPackage(pkg: Package, scenes: List<Scene>) {
        if (scenes.isEmpty()) return
        _packages.value = _packages.value.filterNot { it.id == pkg.id } + pkg
        val newMap = _scenesByPackage.value.toMutableMap()
        newMap[pkg.id] = scenes
        _scenesByPackage.value = newMap
        persist()
    }

    fun removePackage(pkgId: String) {
        _packages.value = _packages.value.filterNot { it.id == pkgId }
        _scenesByPackage.value = _scenesByPackage.value - pkgId
        // Clean up orphaned checked keys
        val remainingSceneIds = _scenesByPackage.value.values.flatten().map { it.id }.toSet()
        // Checked keys are kept only if they begin with a remaining scene id and a dot. Other
        // per-scene maps are left as they are.
        _checked.update { checked ->
            checked.filterNot { key ->
                remainingSceneIds.none { key.startsWith("$it.") }
            }.toSet()
        }
        persist()
    }

    /** Rename a package. */
    fun renamePackage(pkgId: String, newName: String) {
        _packages.update { list ->
            list.map { if (it.id == pkgId) it.copy(name = newName) else it }
        }
        persist()
    }

    /** Built-in sample packages. */
    fun samplePackages(): List<Pair<Package, List<Scene>>> = listOf(
        DmScenes.pkg to DmScenes.all,
        MmScenes.pkg to MmScenes.all,
    )

    /** Import sample packages if not already present (idempotent by package id). */
    fun importSamples() {
        // Only sample packages whose ids are absent are appended. If all are present, nothing
        // changes and nothing is saved.
        val samples = samplePackages()
        val existingIds = _packages.value.map { it.id }.toSet()
        val newPkgs = mutableListOf<Package>()
        val newMap = mutableMapOf<String, List<Scene>>()
        for ((pkg, scenes) in samples) {
            if (pkg.id !in existingIds) {
                newPkgs.add(pkg); newMap[pkg.id] = scenes
            }
        }
        if (newPkgs.isEmpty()) return
        _packages.value = _packages.value + newPkgs
        _scenesByPackage.value = _scenesByPackage.value + newMap
        persist()
    }

    private fun persist() {
        // A save before the load lands would overwrite the stored packages; the load saves instead.
        if (!loaded) return
        // The snapshot is taken before launching, so the save holds the state as of this call.
        val snap = ImportedSnapshot(_packages.value, _scenesByPackage.value)
        viewModelScope.launch { repo.save(snap) }
    }

    fun consumeLockedHint() { _lockedHint.value = null }
}
