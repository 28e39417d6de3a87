/*
 * Runs the import and export flows end to end under Robolectric by driving MainActivity's compose
 * UI. Imports feed a generated workbook through the document-picker helper, then read the outcome
 * from toasts, tabs and error text. Exports go through the share chooser, and sharedFile reads the
 * shared file back through the content resolver. The round-trip tests re-import the exported bytes
 * with XlsxImporter and compare them with the built-in samples. They use an outline form that
 * leaves out ids.
 */
package com.evritia.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.evritia.app.data.content.DmScenes
import com.evritia.app.data.content.MmScenes
import com.evritia.app.data.excel.ImportError
import com.evritia.app.data.excel.XlsxExporter
import com.evritia.app.data.excel.XlsxImporter
import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.Scene
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Import and export, each started from MainActivity's screens. */
@RunWith(RobolectricTestRunner::class)
class ExcelFlowTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the activity rule launches
     * MainActivity.
     */
    @get:Rule(order = 0)
    val resetStatics = ResetStaticsRule(Class.forName("com.evritia.app.data.CustomScenesRepositoryKt"))

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** Reads back the file that the last share chooser was given. */
    @Suppress("DEPRECATION")
    private fun sharedFile(): ByteArray {
        // This must be the chooser the app started. If nothing was started, the next line fails
        // with a null pointer.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The authority must match the one ExcelIo builds from the package name plus
        // ".fileprovider".
        assertEquals("com.evritia.app.fileprovider", uri.authority)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the resolver confirms that the FileProvider can actually serve the file
        // at that URI.
        return app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    }

    @Test
    fun importsPickedSheet() {
        // Chinese titles and no ID columns, two packages with the same scene and sub-scene titles
        // and a blank row between them.
        rule.pick(xlsx(listOf("包名", "场景标题", "子场景标题", "项目文本"),
            listOf("甲包", "放行检查", "准备", "检查天气"),
            listOf(null, null, null, "核对油量"),
            null,
            listOf("乙包", "放行检查", "准备", "发送报文")))
        rule.awaitMain { ShadowToast.getTextOfLatestToast() != null }
        // 3 steps: 甲包 has two items, because the row of null cells continues the previous scene.
        // 乙包 has one item. The blank row adds nothing.
        assertEquals("成功导入 2 个包 (3 步)", ShadowToast.getTextOfLatestToast())
        // Both names give the id pkg.b, and the first package keeps its tab. The last one is selected.
        rule.onNode(hasText("甲包") and isSelectable()).assertExists()
        // isSelectable limits the match to tabs, since package names also appear as plain text on
        // the home screen.
        rule.onNode(hasText("乙包") and isSelectable()).assertIsSelected()
        rule.onNodeWithText("放行检查").assertIsDisplayed()
    }

    @Test
    fun packageNameWithSheetForbiddenCharactersExports() {
        // The name contains / : [ and ], which a workbook sheet name may not contain. The export
        // still has to write the name out.
        rule.pick(xlsx(listOf("包名", "场景标题", "子场景标题", "项目文本"), listOf("放行/延误:[1]", "放行检查", "准备", "检查天气")))
        rule.awaitMain { ShadowToast.getTextOfLatestToast() != null }
        rule.openPackageTab("放行/延误:[1]")
        rule.onNodeWithContentDescription("放行/延误:[1]的操作").performClick()
        rule.onNodeWithText("导出此包").performClick()
        // Only the name is checked. Re-importing must restore it unchanged, even though ExcelIo
        // replaces these characters with _ in the file name.
        assertEquals("放行/延误:[1]", XlsxImporter.import(sharedFile().inputStream()).single().pkg.name)
    }

    @Test
    fun faultySheetShowsImportError() {
        // The header lacks the 包名 and 项目文本 columns that the other tests use, so the import fails
        // with MissingRequiredColumn.
        rule.pick(xlsx(listOf("场景标题", "子场景标题"), listOf("放行检查", "准备")))
        // The failure appears as on-screen text rather than as a toast, so this waits for 导入失败 to
        // show.
        rule.awaitMain { rule.onAllNodesWithTextCount("导入失败") > 0 }
        rule.onNodeWithText(ImportError.MissingRequiredColumn.message!!).assertIsDisplayed()
    }

    @Test
    fun exportsBlankTemplate() {
        rule.onNodeWithText("导出空白模板").performClick()
        val bytes = sharedFile()
        // Reads row 0 of the first sheet as strings, which requires every header cell to be a
        // string cell.
        val header = XSSFWorkbook(bytes.inputStream()).use { wb -> wb.getSheetAt(0).getRow(0).map { it.stringCellValue } }
        assertEquals(XlsxExporter.SIMPLE_HEADERS, header)
        // Its example row, as a user would leave it, imports as one package.
        val imported = XlsxImporter.import(bytes.inputStream()).single()
        assertEquals("示例包", imported.pkg.name)
        assertEquals("步骤描述", imported.scenes.single().subScenes.single().items.single().text)
    }

    @Test
    fun exportedPackageImportsBack() {
        // Waits for the startup DataStore read, so the sample import acts on the stored packages.
        rule.awaitStartupLoad()
        rule.onNodeWithText("导入示例检查单").performClick()
        rule.openPackageTab("签派放行")
        rule.onNodeWithContentDescription("签派放行的操作").performClick()
        rule.onNodeWithText("导出此包").performClick()
        val back = XlsxImporter.import(sharedFile().inputStream()).single()
        assertEquals("签派放行", back.pkg.name)
        // The comparison uses outline, so ids may change in the round trip, but titles, items and
        // branch placement may not.
        assertEquals(DmScenes.all.map(::outline), back.scenes.map(::outline))
    }

    @Test
    fun sceneMenuExportsItsPackage() {
        rule.awaitStartupLoad()
        rule.onNodeWithText("导入示例检查单").performClick()
        rule.openPackageTab("MM 航班调整")
        rule.onNodeWithText("航班推点").performClick()
        rule.onNodeWithContentDescription("航班推点的操作").performClick()
        rule.onNodeWithText("导出").performClick()
        val back = XlsxImporter.import(sharedFile().inputStream()).single()
        // Titles must come back in the order of MmScenes.all, from a single imported package.
        assertEquals(MmScenes.all.map { it.title }, back.scenes.map { it.title })
        // Flat items and sub-scene items are joined into one list per scene. The comparison
        // therefore does not depend on which of the two an item sits in.
        fun items(s: Scene) = (s.flatItems + s.subScenes.flatMap { it.items }).map(::itemOutline)
        assertEquals(MmScenes.all.map(::items), back.scenes.map(::items))
    }

    /**
     * Leaves out the item id. Two items match when their text, severity, copy value and copy label
     * match.
     */
    private fun itemOutline(i: ChecklistItem) = listOf(i.text, i.severity, i.copyable, i.copyLabel)

    /** What an export keeps of a scene: titles, item texts and values, and where each branch sits. */
    private fun outline(s: Scene) = listOf(s.title, s.subtitle, s.subScenes.map { sub ->
        sub.items.map(::itemOutline) to sub.branches.map { b ->
            listOf(sub.items.first { it.id == b.afterItemId }.text, b.prompt,
                b.options.map { o -> o.label to o.items.map(::itemOutline) })
        }
    })
}
