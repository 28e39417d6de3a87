/*
 * Exercises PocketViewModel against DataStore seeded with packages "t" and "u". Before each test,
 * the packages are saved, a view model is built, and the main looper is run until it has loaded
 * them. Tests then call toggle, branch selection, reset, undo, search and package edits, and read
 * the view model's state flows. The view model saves in the background, so tests that check what
 * was saved poll the repository with waitFor.
 */
package com.evritia.app.state

import android.app.Application
import android.os.Looper
import android.text.format.DateFormat
import androidx.test.core.app.ApplicationProvider
import com.evritia.app.ResetStaticsRule
import com.evritia.app.data.CustomScenesRepository
import com.evritia.app.data.ImportedSnapshot
import com.evritia.app.data.model.BranchOption
import com.evritia.app.data.model.BranchPoint
import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.ItemKey
import com.evritia.app.data.model.Package
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.Severity
import com.evritia.app.data.model.SubScene
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PocketViewModelTest {
    /**
     * Same rule as the repository test, so DataStore state does not carry across tests.
     */
    @get:Rule
    val resetStatics = ResetStaticsRule(Class.forName("com.evritia.app.data.CustomScenesRepositoryKt"))

    /**
     * A getter, so each use fetches the application of the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private val a1 = ChecklistItem("a1", "甲一")
    /**
     * Optional, so it never waits on a1 and never blocks a3.
     */
    private val a2 = ChecklistItem("a2", "可选", Severity.Optional)
    private val a3 = ChecklistItem("a3", "甲三")
    private val x1 = ChecklistItem("x1", "叉一")
    private val x2 = ChecklistItem("x2", "叉二")
    /**
     * Branch b is anchored after a1 with two options: x holds two items and y holds one.
     */
    private val sub = SubScene("a", "子", listOf(a1, a2, a3), listOf(BranchPoint("b", "a1", "选", listOf(
        BranchOption("x", "X", listOf(x1, x2)), BranchOption("y", "Y", listOf(ChecklistItem("y1", "歪一")))))))
    private val scene = Scene("s", "t", "场景", "副标题", subScenes = listOf(sub))
    private val flat = Scene("f", "t", "扁平", flatItems = listOf(ChecklistItem("f1", "扁一"), ChecklistItem("f2", "扁二")))
    /**
     * strictOrder = false, so c2 may be checked before c1.
     */
    private val loose = Scene("l", "t", "不限顺序", subScenes = listOf(
        SubScene("c", "子", listOf(ChecklistItem("c1", "一"), ChecklistItem("c2", "二")), strictOrder = false)))
    /**
     * Package "u", used to check that removing "t" leaves it alone.
     */
    private val other = Scene("o", "u", "他包", flatItems = listOf(ChecklistItem("o1", "他")))

    private lateinit var vm: PocketViewModel

    /**
     * Keys for sub-scene "a" of scene "s", regular and branch.
     */
    private fun key(item: ChecklistItem) = ItemKey.format("s", "a", item.id)
    private fun branchKey(option: String, item: String) = ItemKey.formatBranchItem("s", "a", "b", option, item)
    /**
     * Runs the tasks posted to Robolectric's paused main looper.
     */
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [condition] holds, for at most 10 s. */
    private fun waitFor(condition: () -> Boolean) {
        // check throws once 10 s pass, which fails the test instead of looping forever.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end)
            // The sleep gives background work time to finish before the looper is run again.
            Thread.sleep(5)
            idleMain()
        }
    }

    /** Seeds DataStore with two packages and waits until the view model has loaded them. */
    @Before
    fun loadViewModel() {
        runBlocking {
            CustomScenesRepository(app).save(ImportedSnapshot(listOf(Package("t", "T"), Package("u", "U")),
                mapOf("t" to listOf(scene, flat, loose), "u" to listOf(other))))
        }
        vm = PocketViewModel(app)
        // Loading is asynchronous, so tests start only after the packages have appeared.
        waitFor { vm.packages.value.isNotEmpty() }
    }

    @Test
    fun strictOrderBlocksLaterRequiredItems() {
        assertFalse(vm.isItemLocked(scene, sub, a1))
        assertFalse(vm.isItemLocked(scene, sub, a2))
        // a3 waits for a1, the earlier required item; a2 is optional and does not block it.
        assertTrue(vm.isItemLocked(scene, sub, a3))
        assertEquals(ToggleResult.Locked("甲三"), vm.toggle(key(a3)))
        // The hint names the item that was tried and the first unfinished required step, numbered
        // from 1.
        assertEquals(LockedHint("s", "a", "a3", "请先完成第 1 步：甲一…"), vm.lockedHint.value)
        assertEquals(ToggleResult.Ok, vm.toggle(key(a2))) // optional items never wait
        assertEquals(ToggleResult.Ok, vm.toggle(key(a1)))
        assertFalse(vm.isItemLocked(scene, sub, a3))
        assertEquals(ToggleResult.Ok, vm.toggle(key(a3)))
        assertEquals(ToggleResult.Ok, vm.toggle(key(a1))) // unchecking is never blocked
        // a1 was checked then unchecked, so a2 and a3 remain.
        assertEquals(setOf(key(a2), key(a3)), vm.checked.value)
    }

    @Test
    fun flatBranchAndUnorderedItemsFollowTheirOwnOrder() {
        val f2 = ItemKey.format("f", null, "f2")
        // Flat scenes pass null for the sub-scene; f2 waits for f1.
        assertTrue(vm.isItemLocked(flat, null, flat.flatItems[1]))
        assertEquals(ToggleResult.Locked("扁二"), vm.toggle(f2))
        // The hint for a flat scene uses "__flat__" as its sub-scene ID.
        assertEquals("__flat__", vm.lockedHint.value!!.subSceneId)
        // Branch items are ordered within their option only.
        assertFalse(vm.isItemLocked(scene, sub, x1, "b", "x"))
        assertTrue(vm.isItemLocked(scene, sub, x2, "b", "x"))
        assertEquals(ToggleResult.Locked("叉二"), vm.toggle(branchKey("x", "x2")))
        // In the unordered sub-scene, c2 can be checked before c1.
        assertEquals(ToggleResult.Ok, vm.toggle(ItemKey.format("l", "c", "c2")))
        // A key that names no known item gives NotFound.
        assertEquals(ToggleResult.NotFound, vm.toggle("s.a.nope"))
    }

    @Test
    fun doneAndTotalCountOnlyTheSelectedOption() {
        // Pairs are done to total. With no option selected, scene "s" counts its three items,
        // including the optional one.
        assertEquals(0 to 3, vm.totalsFor(scene))
        assertEquals(0 to 2, vm.totalsFor(flat))
        vm.toggle(key(a1))
        vm.setBranchSelection("s", "a", "b", "x")
        vm.toggle(branchKey("x", "x1"))
        // Selecting x adds its two items: total 3 + 2 = 5, done a1 + x1 = 2.
        assertEquals(2 to 5, vm.totalsFor(scene))
        vm.setBranchSelection("s", "a", "b", "y")
        // With y selected, the total is 3 + 1 = 4, and x1 no longer counts toward done.
        assertEquals(1 to 4, vm.totalsFor(scene))
    }

    @Test
    fun switchingOptionClearsTheOldOptionsChecks() {
        // Switches from no option to x.
        vm.switchBranchOption("s", "a", "b", null, "x")
        vm.toggle(key(a1))
        vm.toggle(branchKey("x", "x1"))
        // Switching from x to y drops x's checked items and their check times.
        vm.switchBranchOption("s", "a", "b", "x", "y")
        assertEquals("y", vm.getBranchSelection("s", "a", "b"))
        assertEquals(setOf(key(a1)), vm.checked.value)
        assertEquals(setOf(key(a1)), vm.itemCheckTime.value.keys)
    }

    @Test
    fun completionAndFirstTouchTimes() {
        vm.toggle(key(a1))
        // The first toggle records when the scene was first touched.
        val firstTouch = vm.sceneFirstTouch.value["s"]!!
        // No completion time while items are still open.
        assertNull(vm.completedAtText("s"))
        vm.toggle(key(a2))
        vm.toggle(key(a3))
        // With a1, a2 and a3 checked and no option selected, the scene has a completion time.
        val completedAt = vm.sceneCompletedAt.value["s"]!!
        assertTrue(completedAt >= firstTouch)
        assertEquals(DateFormat.format("HH:mm", completedAt).toString(), vm.completedAtText("s"))
        // Completion came straight after the first touch, so zero minutes; the untouched flat
        // scene has none.
        assertEquals(0L, vm.elapsedMinutes("s"))
        assertNull(vm.elapsedMinutes("f"))
        // Unchecking an item clears the completion time but keeps the first-touch time.
        vm.toggle(key(a3))
        assertNull(vm.sceneCompletedAt.value["s"])
        assertEquals(firstTouch, vm.sceneFirstTouch.value["s"])
    }

    @Test
    fun resetSceneClearsOnlyThatScene() {
        vm.setBranchSelection("s", "a", "b", "x")
        vm.toggle(key(a1))
        vm.toggle(ItemKey.format("f", null, "f1"))
        // Resetting "s" removes its checks, first-touch time and branch selection, but leaves flat
        // scene "f" as it was.
        vm.resetScene("s")
        assertEquals(setOf(ItemKey.format("f", null, "f1")), vm.checked.value)
        assertEquals(setOf("f"), vm.sceneFirstTouch.value.keys)
        assertNull(vm.getBranchSelection("s", "a", "b"))
    }

    @Test
    fun removePackageDropsItsScenesAndChecks() {
        vm.toggle(key(a1))
        vm.toggle(ItemKey.format("o", null, "o1"))
        // Removing "t" drops its scenes and their checks; the check in package "u" stays.
        vm.removePackage("t")
        assertEquals(listOf("u"), vm.packages.value.map { it.id })
        assertNull(vm.sceneById("s"))
        assertEquals(setOf(ItemKey.format("o", null, "o1")), vm.checked.value)
    }

    @Test
    fun undoRevertsTheLastToggle() {
        vm.toggle(key(a1))
        vm.toggle(key(a2))
        // Each undo reverts one toggle; an undo on an empty stack leaves the state unchanged.
        vm.undo()
        assertEquals(setOf(key(a1)), vm.checked.value)
        assertEquals(1, vm.undoStack.value.size)
        vm.undo()
        vm.undo()
        assertEquals(emptySet<String>(), vm.checked.value)
        assertEquals(0, vm.undoStack.value.size)
    }

    @Test
    fun searchMatchesAndHighlights() {
        // A blank query matches, as do the title, part of the subtitle and an item in an option
        // that is not selected.
        assertTrue(vm.matches(scene, " "))
        assertTrue(vm.matches(scene, "场景"))
        assertTrue(vm.matches(scene, "副标"))
        assertTrue(vm.matches(scene, "歪一")) // an option that is not selected
        // 扁 appears only in another scene.
        assertFalse(vm.matches(scene, "扁"))
        // Matches do not overlap and the ranges are inclusive: "aaaa" gives 0..1 and 2..3.
        assertEquals(listOf(0..1, 2..3), vm.highlightedIndices("aaaa", "aa"))
        // The query is trimmed and matched without regard to case.
        assertEquals(listOf(1..2, 4..5), vm.highlightedIndices("aBcabc", " bC "))
        // A blank query highlights nothing.
        assertEquals(emptyList<IntRange>(), vm.highlightedIndices("abc", " "))
    }

    @Test
    fun renamedPackageIsSaved() {
        vm.renamePackage("u", "新名")
        assertEquals("新名", vm.packageById("u")!!.name)
        // The rename is saved in the background, so the test polls the repository until it
        // appears.
        waitFor { runBlocking { CustomScenesRepository(app).load() }.packages.any { it.name == "新名" } }
    }

    @Test
    fun packagesAddedBeforeTheLoadLandsAreKeptAndSaved() {
        // A second view model whose load is still running when the samples are added.
        val early = PocketViewModel(app)
        early.importSamples()
        // Loaded packages come first, followed by the samples added before the load finished.
        waitFor { early.packages.value.any { it.id == "t" } }
        assertEquals(listOf("t", "u", "dm", "mm"), early.packages.value.map { it.id })
        // All four packages are saved, not only the two loaded from DataStore.
        waitFor { runBlocking { CustomScenesRepository(app).load() }.packages.size == 4 }
    }
}
