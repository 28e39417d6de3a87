/*
 * Drives the package tab and the scene screen of MainActivity over the built-in DM and MM samples,
 * which the @Before step imports after the startup load. The tests cover listing and search
 * highlighting, confirm dialogs for reset and delete, and the strict step order with its lock
 * hints. They also cover optional items, copy chips, the reference table's drawn divider, branch
 * options, the completion banner, and imported packages surviving a recreated activity. The tall
 * 400x1600dp configuration fits more of each list on screen at once.
 */
package com.evritia.app

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.evritia.app.data.Constants
import com.evritia.app.data.CustomScenesRepository
import com.evritia.app.ui.theme.accent
import com.evritia.app.ui.theme.stroke
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The package tab and the scene screen, on the built-in samples, started from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class PackageScreensTest {
    @get:Rule(order = 0)
    val resetStatics = ResetStaticsRule(Class.forName("com.evritia.app.data.CustomScenesRepositoryKt"))

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun importSamples() {
        // Without this wait, the sample import could act before the stored packages have loaded.
        rule.awaitStartupLoad()
        rule.onNodeWithText("导入示例检查单").performClick()
    }

    private fun openScene(pkg: String, scene: String) {
        rule.openPackageTab(pkg)
        rule.onNodeWithText(scene).performClick()
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    /** The scene screen shows its progress in the top bar and in the header. */
    private fun assertProgress(text: String) = assertEquals(2, rule.onAllNodesWithTextCount(text))

    @Test
    fun samplesAreAddedOnce() {
        // This is a second import of the samples. The counts below show each sample package still
        // appears only once.
        rule.onNodeWithText("导入示例检查单").performClick()
        // 8 scenes belong to 签派放行, and 2 belong to MM 航班调整, matching MmScenes.all.
        rule.onNodeWithText("8 个检查单").assertIsDisplayed()
        rule.onNodeWithText("2 个检查单").assertIsDisplayed()
        assertEquals(2, rule.onAllNodesWithTextCount("签派放行")) // tab + home row
    }

    @Test
    fun packageTabListsAndSearchesScenes() {
        rule.openPackageTab("签派放行")
        rule.onNodeWithText("已加载 8 个检查单").assertIsDisplayed()
        // Every scene starts unchecked, so each of the 8 rows shows 未开始.
        assertEquals(8, rule.onAllNodesWithTextCount("未开始"))
        rule.onNode(hasSetTextAction()).performTextInput("延误")
        // One of the 8 scenes matches the query.
        rule.onNodeWithText("匹配 1/8").assertIsDisplayed()
        val title = rule.onNodeWithText("航班延误", useUnmergedTree = true).fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text)!!.single()
        // In 航班延误, the query 延误 sits at characters 2 and 3, so the accent span runs from 2 until
        // 4.
        assertEquals(listOf(2 until 4), title.spanStyles.filter { it.item.color == accent }.map { it.start until it.end })
        // performTextInput appends, so the query becomes 延误不存在, which matches nothing.
        rule.onNode(hasSetTextAction()).performTextInput("不存在")
        rule.onNodeWithText("没有匹配「延误不存在」的场景或步骤").assertIsDisplayed()
    }

    @Test
    fun resetAndDeletePackageBehindConfirmDialogs() {
        openScene("MM 航班调整", "换飞机（MM）")
        tap("MM 换机操作")
        tap("1.MM 系统中右击航班条，选择换机")
        rule.onNodeWithContentDescription("返回").performClick()
        // One of the four sub-scene steps is checked, so the scene's row shows 1/4.
        rule.onNodeWithText("1/4").assertIsDisplayed()
        rule.onNodeWithContentDescription("MM 航班调整的操作").performClick()
        // Reset goes through a confirm dialog: 重置勾选 opens it, and 重置 confirms it.
        tap("重置勾选")
        tap("重置")
        // Both MM scenes are back at 未开始.
        assertEquals(2, rule.onAllNodesWithTextCount("未开始"))
        rule.onNodeWithContentDescription("MM 航班调整的操作").performClick()
        tap("删除此包")
        tap("删除")
        rule.onNodeWithText("导入示例检查单").assertIsDisplayed()
        // After 删除 is confirmed, no node shows the package name, neither a tab nor a row.
        assertEquals(0, rule.onAllNodesWithTextCount("MM 航班调整"))
    }

    @Test
    fun itemsCheckInStrictOrder() {
        openScene("签派放行", "新建航班")
        // The scene has 9 steps in total, and none is checked.
        assertProgress("0 / 9")
        rule.onNodeWithContentDescription("展开").performClick() // its sub-scene has no title
        tap("3.输入航班号 Flight")
        // First the tap's own snackbar, then the view model's hint naming the step to do first.
        rule.awaitMain { rule.onAllNodesWithTextCount("操作已锁定：3.输入航班号 Flight…") > 0 }
        // Moves the compose clock on 5 s, so the first snackbar gives way to the view model's
        // hint.
        rule.mainClock.advanceTimeBy(5_000)
        rule.awaitMain { rule.onAllNodesWithTextCount("请先完成第 1 步：1.左击左上 References → …") > 0 }
        // The locked tap checked nothing.
        assertProgress("0 / 9")
        // Of the 9 steps, only step 1 is unlocked, so 8 show the 未解锁 icon.
        assertEquals(8, rule.onAllNodesWithContentDescription("未解锁").fetchSemanticsNodes().size)
        tap("1.左击左上 References → Flight Info")
        assertProgress("1 / 9")
        // Checking step 1 unlocks step 2, which leaves 7 locked.
        assertEquals(7, rule.onAllNodesWithContentDescription("未解锁").fetchSemanticsNodes().size)
    }

    @Test
    fun flatSceneWithOptionalItemCopyChipAndReferenceTable() {
        openScene("MM 航班调整", "航班推点")
        rule.onNodeWithText("常用电话").assertIsDisplayed()
        // The table values come from the same Constants as the copy chips.
        rule.onNodeWithText(Constants.PHONE_BUREAU).assertIsDisplayed()
        tap("通报局方") // optional: never blocked
        // 1 of 6: the optional item counts toward progress.
        assertProgress("1 / 6")
        // Steps 2 to 5 stay locked behind step 1. Step 1 and the optional item are not locked.
        assertEquals(4, rule.onAllNodesWithContentDescription("未解锁").fetchSemanticsNodes().size)
        tap("4.发送 DLA 报")
        // Step 4 is still locked, so the tap changes nothing.
        assertProgress("1 / 6")
        tap("1.MM 系统中右击航班条，选择 Delay")
        // Finishing step 1 unlocks step 2, so only steps 3, 4 and 5 remain locked.
        assertEquals(3, rule.onAllNodesWithContentDescription("未解锁").fetchSemanticsNodes().size)
        // The chip text is the copy label, two spaces, then the value.
        tap("情报室  ${Constants.PHONE_INTELLIGENCE}")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(Constants.PHONE_INTELLIGENCE, clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun referenceTableCellsAreDivided() {
        openScene("MM 航班调整", "航班推点")
        // A divider in the stroke colour stands between the table's first two cells.
        val bmp = rule.drawWindow()
        // Node bounds are in dp, and density converts them to bitmap pixels.
        val px = rule.activity.resources.displayMetrics.density
        val (left, right) = listOf("局方", "情报室").map { rule.onNodeWithText(it).getUnclippedBoundsInRoot() }
        // y is the vertical middle of the 局方 cell, in pixels.
        val y = ((left.top + left.bottom) / 2).value * px
        // Scans the pixels between the first cell's right edge and the second cell's left edge for
        // any pixel exactly in the stroke colour.
        assertTrue(((left.right.value * px).toInt()..(right.left.value * px).toInt()).any { bmp.getPixel(it, y.toInt()) == stroke.toArgb() })
    }

    @Test
    fun branchOptionItemsCountAndSwitchingClearsThem() {
        openScene("签派放行", "分支合并演示")
        tap("步骤(分支自动合并回步骤5、6)")
        // The scene has five steps before an option is chosen.
        assertProgress("0 / 5")
        // The branch (step 4) stands between steps 3 and 5.
        fun top(text: String) = rule.onNodeWithText(text).getUnclippedBoundsInRoot().top
        val prompt = top("4. 步骤四:选择航路类型(选完按步骤5继续)")
        assertTrue(top("3. 步骤三:评估天气") < prompt && prompt < top("5. 步骤五:通报机组(合并步骤)"))
        // Option A adds its 3 items, giving 0 / 8.
        tap("选项A:国内短航段")
        assertProgress("0 / 8")
        tap("4A-1. 国内航路 R200")
        assertProgress("1 / 8")
        // Switching to B clears the checked A item, and B adds 2 items: 5 + 2 gives 0 / 7.
        tap("选项B:国际短航段")
        assertProgress("0 / 7")
        // Going back to A does not restore its checked item, so the count is 0 / 8 again.
        tap("选项A:国内短航段")
        assertProgress("0 / 8")
    }

    @Test
    fun completionBannerAndSceneReset() {
        openScene("MM 航班调整", "换飞机（MM）")
        tap("MM 换机操作")
        listOf("1.MM 系统中右击航班条，选择换机", "2.输入新的飞机号 TailNo", "3.保存后通知签派在 DM 系统中确认变更", "4.通知 SOC 数据管理室")
            .forEach(::tap)
        assertProgress("4 / 4")
        // With all 4 steps checked, the banner appears with its finish time.
        rule.onNodeWithText("本场景已全部完成").assertIsDisplayed()
        rule.onNodeWithText("完成于 ", substring = true).assertIsDisplayed()
        // Tapping the banner clears the scene back to 0 / 4.
        tap("本场景已全部完成")
        assertProgress("0 / 4")
        tap("1.MM 系统中右击航班条，选择换机")
        rule.onNodeWithContentDescription("换飞机（MM）的操作").performClick()
        // The menu reset also asks first, and its dialog text contains 将清空.
        tap("重置本场景")
        rule.onNodeWithText("将清空", substring = true).assertIsDisplayed()
        tap("重置")
        assertProgress("0 / 4")
    }

    @Test
    fun packagesComeBackOnANewStart() {
        rule.pick(xlsx(listOf("包名", "场景标题", "子场景标题", "项目文本"), listOf("甲包", "放行检查", "准备", "检查天气")))
        val repo = CustomScenesRepository(app)
        // 3 packages: the two samples plus 甲包, read straight from the repository to confirm the
        // import was saved.
        rule.awaitMain { runBlocking { repo.load() }.packages.size == 3 }
        // A new start: the view model goes with the old activity, and the new one loads DataStore.
        rule.activityRule.scenario.onActivity { it.viewModelStore.clear() }
        rule.activityRule.scenario.recreate()
        // The reload arrives on the main looper, so this waits until the package shows again.
        rule.awaitMain { rule.onAllNodesWithTextCount("MM 航班调整") > 0 }
        // The samples came back with their scene counts.
        rule.onNodeWithText("8 个检查单").assertIsDisplayed()
        rule.openPackageTab("甲包")
        rule.onNodeWithText("放行检查").assertIsDisplayed()
        openScene("MM 航班调整", "航班推点")
        rule.onNodeWithText("常用电话").assertIsDisplayed()
    }
}
