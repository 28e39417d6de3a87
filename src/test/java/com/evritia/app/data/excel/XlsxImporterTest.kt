/*
 * Drives XlsxImporter with small workbooks built by the xlsx test helper and checks the packages
 * it returns. The tests cover how branch rows become BranchPoints, with and without explicit ID
 * columns, and how blank cells take the value from the row above. They also cover how IDs are
 * generated from titles or validated when given, how cell values are read as text, and which
 * ImportError each malformed sheet raises. The last test exports scenes with XlsxExporter and
 * imports the bytes again to compare structure.
 */
package com.evritia.app.data.excel

import com.evritia.app.data.model.BranchOption
import com.evritia.app.data.model.BranchPoint
import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.Package
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.Severity
import com.evritia.app.data.model.SubScene
import com.evritia.app.xlsx
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class XlsxImporterTest {

    /**
     * The header may be null; the NoHeader test passes null to get a sheet whose first row is not
     * a header.
     */
    private fun import(header: List<String>?, vararg rows: List<Any?>?) =
        XlsxImporter.import(xlsx(header, *rows).inputStream())

    /**
     * A header without any ID columns, so every ID the importer returns is generated.
     */
    private val simple = listOf("场景标题", "子场景标题", "步骤类型", "分支提示", "分支选项标签", "项目文本", "严重程度")

    @Test
    fun branchIdColumnsGroupOptionsByIdAndAnchorAfterLastItem() {
        // With explicit ID columns, rows sharing a branch ID form one branch, and rows sharing an
        // option ID form one option.
        val header = listOf("场景ID", "场景标题", "子场景ID", "子场景标题", "步骤类型", "分支ID", "分支提示",
            "分支选项ID", "分支选项标签", "项目ID", "项目文本")
        // The fifth row repeats o1 with no label, but its item x2 still joins option o1 after o2
        // has appeared. The branch is anchored after i2, the last regular item, even though its
        // rows come before i2.
        val sub = import(header,
            listOf("s1", "场景", "a", "子", null, null, null, null, null, "i1", "第一步"),
            listOf("s1", null, "a", null, "branch", "b1", "选航路", null, null, null, null),
            listOf("s1", null, "a", null, null, "b1", null, "o1", "国内", "x1", "国内航路"),
            listOf("s1", null, "a", null, null, "b1", null, "o2", "国际", "y1", "国际航路"),
            listOf("s1", null, "a", null, null, "b1", null, "o1", null, "x2", "国内备降"),
            listOf("s1", null, "a", null, null, null, null, null, null, "i2", "第二步"),
        ).single().scenes.single().subScenes.single()
        // Branch and option rows add no regular items to the sub-scene.
        assertEquals(listOf("i1", "i2"), sub.items.map { it.id })
        val branch = sub.branches.single()
        assertEquals(BranchPoint("b1", "i2", "选航路", listOf(
            BranchOption("o1", "国内", listOf(ChecklistItem("x1", "国内航路"), ChecklistItem("x2", "国内备降"))),
            BranchOption("o2", "国际", listOf(ChecklistItem("y1", "国际航路"))),
        )), branch)
    }

    @Test
    fun branchRowThenOptionLabelRowsFormOneBranchAfterThePrecedingItem() {
        // The "branch" row's own item text 不计入 is not turned into an item. Consecutive rows with
        // the same option label 甲 fill one option.
        val sub = import(simple,
            listOf("场景", "子", null, null, null, "步骤一", null),
            listOf(null, null, "branch", "选择", null, "不计入", null),
            listOf(null, null, null, null, "甲", "a1", "Warn"),
            listOf(null, null, null, null, "甲", "a2", null),
            listOf(null, null, null, null, "乙", "b1", null),
            listOf(null, null, null, null, null, "步骤二", null),
        ).single().scenes.single().subScenes.single()
        // Only the rows outside the branch count as items.
        assertEquals(listOf("步骤一", "步骤二"), sub.items.map { it.text })
        val branch = sub.branches.single()
        // Here, without ID columns, the branch is anchored after the item just before the branch
        // row.
        assertEquals(sub.items[0].id, branch.afterItemId)
        assertEquals("x", branch.id) // from the prompt: 选 → x; 择 has no map entry
        assertEquals("选择", branch.prompt)
        assertEquals(listOf("甲" to listOf("a1", "a2"), "乙" to listOf("b1")), branch.options.map { o -> o.label to o.items.map { it.text } })
        // The severity cell holds the enum name; a blank cell leaves the default severity.
        assertEquals(Severity.Warn, branch.options[0].items[0].severity)
    }

    @Test
    fun blankTitleCellsInheritTheRowAbove() {
        // Package name and description columns; blank cells below take the value from the row
        // above.
        val header = listOf("包名", "包描述", "场景标题", "场景副标题", "子场景标题", "项目文本")
        val pkg = import(header,
            listOf("甲包", "说明", "放行检查", "副", "准备", "检查天气"),
            listOf(null, null, null, null, null, "核对油量"),
            listOf(null, null, null, null, "放行", "发报"),
            listOf(null, null, "航班延误", null, null, "推点"),
        ).single()
        assertEquals(Package("pkg.b", "甲包", "说明", false), pkg.pkg) // 甲 has no map entry, 包 → b
        // rowCount counts the four data rows and excludes the header.
        assertEquals(4, pkg.rowCount)
        val (first, second) = pkg.scenes
        assertEquals(listOf("准备" to listOf("检查天气", "核对油量"), "放行" to listOf("发报")),
            first.subScenes.map { s -> s.title to s.items.map { it.text } })
        // The sub-scene title carries on into the next scene too, and so does the subtitle.
        assertEquals("航班延误", second.title)
        assertEquals("副", second.subtitle)
        assertEquals("放行", second.subScenes.single().title)
    }

    @Test
    fun idsAreGeneratedFromTitlesOrTakenAsGiven() {
        // Generated IDs in this test come out lower-cased, with spaces turned into underscores;
        // the dot in "1." is kept.
        val generated = import(listOf("场景标题", "子场景标题", "项目文本"),
            listOf("放行检查", "准备 Step", "1. 检查天气 A")).single().scenes.single()
        assertEquals("fxjc", generated.id)
        assertEquals("zb_step", generated.subScenes.single().id)
        assertEquals("1._jctq_a", generated.subScenes.single().items.single().id)
        // Given IDs are used as written, including dots and upper-case letters.
        val given = import(listOf("包ID", "场景ID", "场景标题", "子场景ID", "子场景标题", "项目ID", "项目文本"),
            listOf("my.pkg", "S_1", "放行检查", "sub.2", "准备", "it_3", "检查天气")).single()
        assertEquals("my.pkg", given.pkg.id)
        assertEquals("S_1", given.scenes.single().id)
        assertEquals("sub.2", given.scenes.single().subScenes.single().id)
        assertEquals("it_3", given.scenes.single().subScenes.single().items.single().id)
    }

    @Test
    fun invalidIdsFailWithTheirRowNumber() {
        // The first row is valid, so any failure comes from the ID on the second data row.
        fun failure(id: String) = assertThrows(ImportError.ParseFailure::class.java) {
            import(listOf("场景ID", "场景标题", "子场景标题", "项目文本"),
                listOf("ok", "场景", "子", "第一步"),
                listOf(id, "场景", "子", "第二步"))
        }
        // The header is row 1, so the second data row is reported as row 3.
        assertEquals(3, failure("has space").row)
        assertTrue(failure("放行").reason.contains("只能包含字母/数字/下划线/点"))
        assertTrue(failure(".lead").reason.contains("不能以点开头或结尾"))
        assertTrue(failure("a".repeat(65)).reason.contains("长度超过 64"))
        // A valid ID returns without throwing.
        XlsxImporter.validateId("a.b_C9", "场景ID", 2)
    }

    @Test
    fun cellStringReadsNumbersFormulasAndBooleans() {
        // use closes the workbook once the checks finish.
        XSSFWorkbook().use { wb ->
            val row = wb.createSheet().createRow(0)
            row.createCell(0).setCellValue(3.0)
            row.createCell(1).setCellValue(2.5)
            row.createCell(2).cellFormula = "\"ab\"&\"c\""
            row.createCell(3).cellFormula = "1+1"
            row.createCell(4).setCellValue(true)
            // Evaluating the formulas stores their results in the cells, which cellString then
            // reads.
            wb.creationHelper.createFormulaEvaluator().evaluateAll()
            // A whole-number numeric cell reads as "3", but the numeric formula result reads as
            // "2.0".
            assertEquals(listOf("3", "2.5", "abc", "2.0", "true"), (0..4).map { XlsxImporter.cellString(row, it) })
            // A missing cell and a null column index both give null.
            assertNull(XlsxImporter.cellString(row, 9))
            assertNull(XlsxImporter.cellString(row, null))
        }
    }

    @Test
    fun malformedSheetsRaiseTheirImportError() {
        // A header with no data rows.
        assertThrows(ImportError.EmptyFile::class.java) { import(simple) }
        // With no header, the rows "x" and "y" cannot be matched to columns.
        assertThrows(ImportError.NoHeader::class.java) { import(null, listOf("x"), listOf("y")) }
        // This header lacks the sub-scene title column that every other header here includes.
        assertThrows(ImportError.MissingRequiredColumn::class.java) {
            import(listOf("场景标题", "项目文本"), listOf("场景", "第一步"))
        }
    }

    @Test
    fun exportedRowsImportBackWithTheSameStructure() {
        // Scene "other" belongs to package q, so exporting package p leaves it out; only two
        // scenes come back.
        val pkg = Package("p", "甲包", "说明")
        val scenes = listOf(
            Scene("s1", "p", "放行检查", "副标题", subScenes = listOf(
                SubScene("a", "准备", listOf(ChecklistItem("1", "检查天气"), ChecklistItem("2", "核对油量", Severity.Optional)),
                    branches = listOf(BranchPoint("b", "1", "选择", listOf(
                        BranchOption("o1", "国内", listOf(ChecklistItem("x", "国内航路", copyable = "R200", copyLabel = "航路"))),
                        BranchOption("o2", "国际", listOf(ChecklistItem("y", "国际航路"))))))),
                SubScene("c", "放行", listOf(ChecklistItem("3", "发报", Severity.Warn, "ADDR", "地址"))))),
            Scene("s2", "p", "航班延误", flatItems = listOf(ChecklistItem("4", "推点"))),
            Scene("other", "q", "不属于此包", flatItems = listOf(ChecklistItem("5", "不导出"))),
        )
        // Export to workbook bytes, then import them again.
        val back = XlsxImporter.import(XlsxExporter.export(pkg, scenes).inputStream()).single()
        assertEquals("甲包", back.pkg.name)
        assertEquals("说明", back.pkg.description)
        assertEquals(listOf("放行检查", "航班延误"), back.scenes.map { it.title })
        val (prep, release) = back.scenes[0].subScenes
        assertEquals(listOf("检查天气", "核对油量"), prep.items.map { it.text })
        assertEquals(Severity.Optional, prep.items[1].severity)
        val branch = prep.branches.single()
        // The branch is still anchored after the first item of its sub-scene after the round trip.
        assertEquals(prep.items[0].id, branch.afterItemId)
        assertEquals(listOf("国内", "国际"), branch.options.map { it.label })
        // Item IDs come back generated from the item text, not the original "x", while copyable
        // and copyLabel are kept.
        assertEquals(ChecklistItem("gnhl", "国内航路", copyable = "R200", copyLabel = "航路"), branch.options[0].items.single())
        assertEquals(ChecklistItem("fb", "发报", Severity.Warn, "ADDR", "地址"), release.items.single())
        // The flat scene comes back as a scene with a single sub-scene that holds its items.
        assertEquals(listOf("推点"), back.scenes[1].subScenes.single().items.map { it.text })
    }
}
