/*
 * Checks that CustomScenesRepository writes an ImportedSnapshot to DataStore and reads it back
 * unchanged, and that a stored blob which cannot be parsed loads as an empty snapshot. Each test
 * builds its own repository on the Robolectric application context.
 */
package com.evritia.app.data

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.evritia.app.ResetStaticsRule
import com.evritia.app.data.model.BranchOption
import com.evritia.app.data.model.BranchPoint
import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.Package
import com.evritia.app.data.model.ReferenceTable
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.Severity
import com.evritia.app.data.model.SubScene
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomScenesRepositoryTest {
    /**
     * The rule is given the class that holds the repository file's top-level declarations, so each
     * test starts without state left by another test.
     */
    @get:Rule
    val resetStatics = ResetStaticsRule(Class.forName("com.evritia.app.data.CustomScenesRepositoryKt"))

    /**
     * Lazy, so the repository is first built inside a test body, after the rule has run.
     */
    private val repo by lazy { CustomScenesRepository(ApplicationProvider.getApplicationContext<Application>()) }

    @Test
    fun savedSnapshotLoadsBack() {
        // The snapshot uses a built-in package, a sub-scene with a branch and non-default
        // severities, a flat scene and a reference table, so the equality below covers every
        // nested field of the round trip.
        val snapshot = ImportedSnapshot(
            listOf(Package("p", "甲包", "说明", isBuiltIn = true), Package("q", "乙包")),
            mapOf(
                "p" to listOf(Scene("s", "p", "场景", "副", strictOrder = false, subScenes = listOf(SubScene("a", "子",
                    listOf(ChecklistItem("1", "一", Severity.Warn, "010", "电话")),
                    listOf(BranchPoint("b", "1", "选", listOf(BranchOption("o", "O", listOf(ChecklistItem("2", "二", Severity.Optional)))))),
                    strictOrder = false)))),
                "q" to listOf(Scene("f", "q", "扁平", flatItems = listOf(ChecklistItem("3", "三")),
                    referenceTable = ReferenceTable("电话", "单位 → 电话", listOf("局方" to "010")))),
            ),
        )
        runBlocking { repo.save(snapshot) }
        assertEquals(snapshot, runBlocking { repo.load() })
    }

    @Test
    fun malformedBlobLoadsAsEmpty() {
        // Writes truncated JSON straight under the repository's key, without going through save.
        runBlocking { repo.context.dataStore.edit { it[repo.key] = "{\"packages\": [{\"id\": 1" } }
        // A blob that fails to parse gives an empty snapshot rather than an exception.
        assertEquals(ImportedSnapshot(emptyList(), emptyMap()), runBlocking { repo.load() })
    }
}
