/*
 * Stores imported packages and their scenes as one JSON string under a single DataStore
 * preferences key. Reads go through snapshotFlow, which parses the stored string on every
 * emission, and load takes only its current value. save serializes a whole snapshot and replaces
 * the stored string. parse and sceneFromJson rebuild the model, serialize and sceneToJson write it
 * back, and both directions share itemFromJson and itemToJson for checklist items. Optional
 * strings are written as empty strings and read back as null, so nulls keep their shape through a
 * save and reload.
 */
package com.evritia.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.evritia.app.data.model.BranchOption
import com.evritia.app.data.model.BranchPoint
import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.Package
import com.evritia.app.data.model.ReferenceTable
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.Severity
import com.evritia.app.data.model.SubScene
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

/**
 * The preferencesDataStore delegate sits at top level so every Context resolves to the same
 * DataStore for the "evritia_prefs" file instead of opening it twice.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "evritia_prefs")

/**
 * Package and scene manifest, persisted as a single JSON blob in DataStore.
 */
class CustomScenesRepository(val context: Context) {

    // A missing or empty value gives an empty snapshot, and so does any exception from parse, such
    // as a required field that getString cannot find, so corrupt data looks the same as no data at
    // all.
    val snapshotFlow: Flow<ImportedSnapshot> = context.dataStore.data.map { prefs ->
        val raw = prefs[key]
        if (raw.isNullOrEmpty()) ImportedSnapshot(emptyList(), emptyMap())
        else runCatching { parse(raw) }.getOrElse { ImportedSnapshot(emptyList(), emptyMap()) }
    }

    // first() takes the current stored value once and stops collecting.
    suspend fun load(): ImportedSnapshot = snapshotFlow.first()

    // Each save replaces the entire blob, so a caller that loads, changes and saves must pass the
    // full snapshot, or anything left out is dropped.
    suspend fun save(snapshot: ImportedSnapshot) {
        // The JSON is built before edit, so the edit block itself only writes the string.
        val raw = serialize(snapshot)
        context.dataStore.edit { it[key] = raw }
    }

    // snapshotFlow is initialized before this property, but its map lambda reads key only when the
    // flow is collected, after construction has finished.
    val key = stringPreferencesKey("custom_scenes_json_v2")

    // Missing "packages" or "scenes" arrays read as empty lists, while a missing required field
    // makes getString throw, and the error reaches the caller.
    fun parse(raw: String): ImportedSnapshot {
        val obj = JSONObject(raw)

        val pkgArr = obj.optJSONArray("packages") ?: JSONArray()
        val packages = (0 until pkgArr.length()).map { i ->
            val p = pkgArr.getJSONObject(i)
            Package(
                id = p.getString("id"),
                name = p.getString("name"),
                description = p.optString("description").takeIf { it.isNotEmpty() },
                isBuiltIn = p.optBoolean("isBuiltIn", false)
            )
        }

        val sceneArr = obj.optJSONArray("scenes") ?: JSONArray()
        val scenes = (0 until sceneArr.length()).map { i -> sceneFromJson(sceneArr.getJSONObject(i)) }
        // Grouping keeps the order scenes had in the array, and a package with no scenes gets no
        // entry in the map.
        val byPkg = scenes.groupBy { it.packageId.ifEmpty { "imported" } }

        return ImportedSnapshot(packages, byPkg)
    }

    fun sceneFromJson(s: JSONObject): Scene {
        val subArr = s.optJSONArray("subScenes") ?: JSONArray()
        val subScenes = (0 until subArr.length()).map { i ->
            val ss = subArr.getJSONObject(i)
            val itemArr = ss.optJSONArray("items") ?: JSONArray()
            val items = (0 until itemArr.length()).map { j -> itemFromJson(itemArr.getJSONObject(j)) }
            val branchArr = ss.optJSONArray("branches") ?: JSONArray()
            val branches = (0 until branchArr.length()).map { bi ->
                val b = branchArr.getJSONObject(bi)
                val optArr = b.optJSONArray("options") ?: JSONArray()
                val options = (0 until optArr.length()).map { oi ->
                    val o = optArr.getJSONObject(oi)
                    val ia = o.optJSONArray("items") ?: JSONArray()
                    val optionItems = (0 until ia.length()).map { k -> itemFromJson(ia.getJSONObject(k)) }
                    BranchOption(
                        id = o.getString("id"),
                        label = o.getString("label"),
                        items = optionItems,
                    )
                }
                BranchPoint(
                    id = b.getString("id"),
                    afterItemId = b.getString("afterItemId"),
                    prompt = b.getString("prompt"),
                    options = options,
                )
            }
            SubScene(
                id = ss.getString("id"),
                title = ss.getString("title"),
                items = items,
                branches = branches,
                strictOrder = ss.optBoolean("strictOrder", true),
            )
        }

        val flatArr = s.optJSONArray("flatItems") ?: JSONArray()
        val flatItems = (0 until flatArr.length()).map { i ->
            itemFromJson(flatArr.getJSONObject(i))
        }

        // Data saved before tables were stored has no "referenceTable" and reads as null.
        val referenceTable = s.optJSONObject("referenceTable")?.let { t ->
            val rowArr = t.optJSONArray("rows") ?: JSONArray()
            // The table's title is required, but a missing caption reads as an empty string rather
            // than null.
            ReferenceTable(
                title = t.getString("title"),
                caption = t.optString("caption"),
                rows = (0 until rowArr.length()).map { i ->
                    val r = rowArr.getJSONObject(i)
                    // Each row becomes a label to value pair, so a table with two rows yields a
                    // list of two pairs.
                    r.getString("label") to r.getString("value")
                },
            )
        }

        return Scene(
            id = s.getString("id"),
            packageId = s.optString("packageId").ifEmpty { "imported" },
            title = s.getString("title"),
            subtitle = s.optString("subtitle").takeIf { it.isNotEmpty() },
            subScenes = subScenes,
            flatItems = flatItems,
            referenceTable = referenceTable,
            strictOrder = s.optBoolean("strictOrder", true),
        )
    }

    // The map keys themselves are not written; after flattening, parse rebuilds the grouping from
    // each scene's packageId.
    fun serialize(snapshot: ImportedSnapshot): String {
        val root = JSONObject()
        val arr = JSONArray()

        snapshot.packages.forEach { p ->
            arr.put(
                JSONObject().apply {
                    put("id", p.id)
                    put("name", p.name)
                    put("description", p.description ?: "")
                    put("isBuiltIn", p.isBuiltIn)
                }
            )
        }
        root.put("packages", arr)

        val sceneArr = JSONArray()
        // Scenes are written in the map's iteration order, group after group.
        snapshot.scenesByPackage.values.flatten().forEach { s ->
            sceneArr.put(sceneToJson(s))
        }
        root.put("scenes", sceneArr)

        return root.toString()
    }

    fun sceneToJson(scene: Scene): JSONObject {
        val item = JSONObject()
        item.put("id", scene.id)
        item.put("packageId", scene.packageId)
        item.put("title", scene.title)
        // null is stored as "", and sceneFromJson turns "" back into null.
        item.put("subtitle", scene.subtitle ?: "")
        item.put("strictOrder", scene.strictOrder)

        val subArr = JSONArray()
        scene.subScenes.forEach { ss ->
            val o = JSONObject().apply {
                put("id", ss.id)
                put("title", ss.title)
                put("strictOrder", ss.strictOrder)
                val ia = JSONArray()
                ss.items.forEach { ia.put(itemToJson(it)) }
                put("items", ia)
                val ba = JSONArray()
                ss.branches.forEach { b ->
                    val bo = JSONObject().apply {
                        put("id", b.id)
                        put("afterItemId", b.afterItemId)
                        put("prompt", b.prompt)
                        val oa = JSONArray()
                        b.options.forEach { opt ->
                            val oo = JSONObject().apply {
                                put("id", opt.id)
                                put("label", opt.label)
                                val na = JSONArray()
                                opt.items.forEach { na.put(itemToJson(it)) }
                                put("items", na)
                            }
                            oa.put(oo)
                        }
                        put("options", oa)
                    }
                    ba.put(bo)
                }
                put("branches", ba)
            }
            subArr.put(o)
        }
        item.put("subScenes", subArr)

        val flatArr = JSONArray()
        scene.flatItems.forEach { flatArr.put(itemToJson(it)) }
        item.put("flatItems", flatArr)

        // With no table, the key is left out entirely, which sceneFromJson reads back as null.
        scene.referenceTable?.let { t ->
            val ra = JSONArray()
            t.rows.forEach { (label, value) ->
                ra.put(JSONObject().apply {
                    put("label", label)
                    put("value", value)
                })
            }
            item.put("referenceTable", JSONObject().apply {
                put("title", t.title)
                put("caption", t.caption)
                put("rows", ra)
            })
        }

        return item
    }

    fun itemToJson(item: ChecklistItem): JSONObject = JSONObject().apply {
        put("id", item.id)
        put("text", item.text)
        put("severity", item.severity.name)
        // Both optional strings are written as "" when null, and itemFromJson maps "" back to
        // null.
        put("copyable", item.copyable ?: "")
        put("copyLabel", item.copyLabel ?: "")
    }

    fun itemFromJson(o: JSONObject): ChecklistItem = ChecklistItem(
        id = o.getString("id"),
        text = o.getString("text"),
        severity = runCatching { Severity.valueOf(o.optString("severity", "Normal")) }
            .getOrDefault(Severity.Normal),
        copyable = o.optString("copyable").takeIf { !it.isNullOrEmpty() },
        copyLabel = o.optString("copyLabel").takeIf { !it.isNullOrEmpty() },
    )

    companion object {
        // The first 8 characters of a random UUID string are hex digits, giving ids like
        // "imported.1f3a9c2e".
        fun generatePackageId(): String = "imported." + UUID.randomUUID().toString().take(8)
    }
}
