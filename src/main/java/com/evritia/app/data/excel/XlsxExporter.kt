/*
 * Turns a package and its scenes into XLSX bytes using a 12-column layout: first one bold header
 * row, then data rows, each appended at lastRowNum + 1. export keeps only the scenes that belong
 * to the package. writeSceneSimple sends flat scenes straight to item rows and passes other scenes
 * through writeSubSceneSimple, which adds a branch row and its option rows after the item that a
 * branch follows. Package, scene and sub-scene columns are filled only on the first row of their
 * group and left blank after that. finalize must come last, because it writes and closes the
 * workbook.
 */
package com.evritia.app.data.excel

import com.evritia.app.data.model.BranchOption
import com.evritia.app.data.model.BranchPoint
import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.Package
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.SubScene

import java.io.ByteArrayOutputStream

import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.ss.util.WorkbookUtil
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Exports a checklist package as an XLSX workbook using the simple column
 * layout (title-type columns only; IDs are not written).
 */
object XlsxExporter {

    /**
     * The list order fixes the column indices that the row writers use by number, e.g. index 8 is
     * item text and index 9 is severity.
     */
    val SIMPLE_HEADERS = listOf(
        "包名", "包描述",
        "场景标题", "场景副标题",
        "子场景标题",
        "步骤类型", "分支提示", "分支选项标签",
        "项目文本", "严重程度", "可复制", "复制标签"
    )

    val FULL_HEADERS = listOf(
        "包ID", "包名", "包描述",
        "场景ID", "场景标题", "场景副标题",
        "子场景ID", "子场景标题",
        "步骤类型", "分支ID", "分支提示", "分支选项ID", "分支选项标签",
        "项目ID", "项目文本", "严重程度", "可复制", "复制标签"
    )

    /**
     * The header goes in row 0, so the first data row is row 1; with no matching scenes the sheet
     * holds only the header.
     */
    fun export(pkg: Package, scenes: List<Scene>): ByteArray {
        val wb = XSSFWorkbook()
        // Excel caps sheet names at 31 characters and rejects empty ones and / \ ? * : [ ], so the
        // name is truncated, falls back to "Package" and has those characters turned into spaces.
        val sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(pkg.name.take(31).ifEmpty { "Package" }))
        writeSimpleHeader(sheet)
        // sceneIndex counts only scenes that pass the filter, so the package name and description
        // are written once, on the first matching scene's first row.
        scenes.filter { it.packageId == pkg.id }
            .forEachIndexed { sceneIndex, scene -> writeSceneSimple(sheet, pkg, scene, isFirstScene = sceneIndex == 0) }
        return finalize(wb, sheet, SIMPLE_HEADERS.size)
    }

    /** Writes a fillable simple-template with an example row and instructions. */
    fun exportSimpleTemplate(): ByteArray {
        val wb = XSSFWorkbook()
        val sheet = wb.createSheet("检查单模板")
        writeSimpleHeader(sheet)
        // Example data row (one scene / one subscene / one item).
        val ex = sheet.createRow(1)
        ex.createCell(0).setCellValue("示例包")
        ex.createCell(1).setCellValue("包描述（可选）")
        ex.createCell(2).setCellValue("场景标题")
        ex.createCell(3).setCellValue("场景副标题（可选）")
        ex.createCell(4).setCellValue("子场景标题")
        ex.createCell(5).setCellValue("")           // step type: 普通 step
        ex.createCell(6).setCellValue("")
        ex.createCell(7).setCellValue("")
        ex.createCell(8).setCellValue("步骤描述")
        ex.createCell(9).setCellValue("Normal")
        ex.createCell(10).setCellValue("")
        ex.createCell(11).setCellValue("")
        // Instruction notes below the example (sheet is free-form for notes).
        val notes = sheet.createRow(3)
        // The notes fill rows 3 to 8, one per row in column 0, which leaves row 2 blank between
        // the example and the notes.
        notes.createCell(0).setCellValue("# 简化模板：只需填写标题类列，ID由程序自动生成")
        sheet.createRow(4).createCell(0).setCellValue(
            "# 必填列：场景标题 / 子场景标题 / 项目文本；其余按需。")
        sheet.createRow(5).createCell(0).setCellValue(
            "# 包名：仅第一行填写，后续行自动继承。不同包之间空一行。")
        sheet.createRow(6).createCell(0).setCellValue(
            "# 步骤类型：留空为普通步骤；填 branch 为分支选择点。")
        sheet.createRow(7).createCell(0).setCellValue(
            "# 分支：branch 行写分支提示；后续行写分支选项标签和对应步骤。")
        sheet.createRow(8).createCell(0).setCellValue(
            "# 严重程度：Normal / Warn / Optional；可复制填入要复制的文本内容。")
        // colCount is SIMPLE_HEADERS.size, 12, so columns 0 to 11 are auto-sized.
        return finalize(wb, sheet, SIMPLE_HEADERS.size)
    }

    /** Auto-sizes columns, writes to bytes, and closes the workbook. */
    fun finalize(wb: XSSFWorkbook, sheet: Sheet, colCount: Int): ByteArray {
        for (c in 0 until colCount) {
            // Each column is sized inside runCatching, so if sizing fails for one column, that
            // column keeps its default width and the export goes on.
            runCatching { sheet.autoSizeColumn(c) }
        }
        // The inner use closes the workbook once it is written, so wb cannot be used after
        // finalize; toByteArray runs after that, when the output is complete.
        return ByteArrayOutputStream().use { out ->
            wb.use { book -> book.write(out) }
            out.toByteArray()
        }
    }

    // ── SIMPLE grain ──────────────────────────────────────────────────────

    fun writeSimpleHeader(sheet: Sheet) {
        val row = sheet.createRow(0)
        // One bold style, made once per call and shared by every header cell, so a single header
        // adds only one style to the workbook.
        val style = sheet.workbook.createCellStyle().apply {
            setFont(sheet.workbook.createFont().apply { bold = true })
        }
        SIMPLE_HEADERS.forEachIndexed { i, h -> row.createCell(i).setCellValue(h) }
        (0 until SIMPLE_HEADERS.size).forEach { i -> row.getCell(i).cellStyle = style }
    }

    fun writeSceneSimple(sheet: Sheet, p: Package, s: Scene, isFirstScene: Boolean) {
        // A flat scene has no sub-scene, so sub is null and column 4 stays empty even on the first
        // row; e.g. three items in the first scene give one row with package and scene filled and
        // two rows with those columns blank.
        if (s.isFlat) {
            s.flatItems.forEachIndexed { idx, item ->
                writeItemRowSimple(sheet, p, s, null, item,
                    emitPackage = isFirstScene && idx == 0,
                    emitScene = idx == 0,
                    emitSub = idx == 0)
            }
        } else {
            // In the first scene, only the first sub-scene gets the package columns; every scene's
            // first sub-scene gets the scene columns.
            s.subScenes.forEachIndexed { subIdx, sub ->
                writeSubSceneSimple(sheet, p, s, sub,
                    emitPackage = isFirstScene && subIdx == 0,
                    emitScene = subIdx == 0)
            }
        }
    }

    fun writeSubSceneSimple(sheet: Sheet, p: Package, s: Scene, sub: SubScene,
                            emitPackage: Boolean, emitScene: Boolean) {
        // Map branch points by afterItemId for quick lookup.
        val branchByItem = sub.branches.associateBy { it.afterItemId }
        sub.items.forEachIndexed { idx, item ->
            writeItemRowSimple(sheet, p, s, sub, item,
                emitPackage = emitPackage && idx == 0,
                emitScene = emitScene && idx == 0,
                emitSub = idx == 0)
            // If a branch point follows this item, emit a branch marker row plus
            // its option rows (grouped by option for readability).
            val bp = branchByItem[item.id]
            if (bp != null) {
                writeBranchRowSimple(sheet, sub.title, bp)
                // Options are written in list order, each followed by its items; an option with no
                // items gives no row, so its label does not appear.
                bp.options.forEach { opt ->
                    opt.items.forEach { optItem ->
                        writeOptionItemRowSimple(sheet, opt, optItem, sub.title)
                    }
                }
            }
        }
    }

    fun writeItemRowSimple(sheet: Sheet, p: Package, s: Scene, sub: SubScene?, item: ChecklistItem,
                           emitPackage: Boolean, emitScene: Boolean, emitSub: Boolean) {
        // lastRowNum is the last used row index, so each call appends one row below everything
        // written so far.
        val row = sheet.createRow(sheet.lastRowNum + 1)
        row.createCell(0).setCellValue(if (emitPackage) p.name else "")
        row.createCell(1).setCellValue(if (emitPackage) (p.description ?: "") else "")
        row.createCell(2).setCellValue(if (emitScene) s.title else "")
        row.createCell(3).setCellValue(if (emitScene) (s.subtitle ?: "") else "")
        // 子场景标题 only emitted when we're starting this sub-scene.
        row.createCell(4).setCellValue(if (emitSub) (sub?.title ?: "") else "")
        row.createCell(5).setCellValue("")   // 步骤类型: 普通步骤
        row.createCell(6).setCellValue("")   // 分支提示
        row.createCell(7).setCellValue("")   // 分支选项标签
        row.createCell(8).setCellValue(item.text)
        // The severity enum constant's name is written as-is.
        row.createCell(9).setCellValue(item.severity.name)
        // A null copyable or copyLabel becomes an empty string, so all 12 cells exist on every
        // row.
        row.createCell(10).setCellValue(item.copyable ?: "")
        row.createCell(11).setCellValue(item.copyLabel ?: "")
    }

    fun writeBranchRowSimple(sheet: Sheet, subTitle: String, bp: BranchPoint) {
        // Unlike the item rows after a sub-scene's first, a branch row repeats the sub-scene title
        // in column 4; "branch" in column 5 marks it and column 6 holds the prompt.
        val row = sheet.createRow(sheet.lastRowNum + 1)
        row.createCell(0).setCellValue("")  // package(继承)
        row.createCell(1).setCellValue("")
        row.createCell(2).setCellValue("")
        row.createCell(3).setCellValue("")
        row.createCell(4).setCellValue(subTitle)
        row.createCell(5).setCellValue("branch")
        row.createCell(6).setCellValue(bp.prompt)
        row.createCell(7).setCellValue("")
        row.createCell(8).setCellValue("")
        row.createCell(9).setCellValue("")
        row.createCell(10).setCellValue("")
        row.createCell(11).setCellValue("")
    }

    fun writeOptionItemRowSimple(sheet: Sheet, opt: BranchOption, item: ChecklistItem, subTitle: String) {
        // Each item of an option gets its own row, all carrying the option label and sub-scene
        // title; e.g. an option with two items gives two rows labelled the same.
        val row = sheet.createRow(sheet.lastRowNum + 1)
        row.createCell(0).setCellValue("")  // package(继承)
        row.createCell(1).setCellValue("")
        row.createCell(2).setCellValue("")
        row.createCell(3).setCellValue("")
        row.createCell(4).setCellValue(subTitle)
        row.createCell(5).setCellValue("")  // 非 branch 行
        row.createCell(6).setCellValue("")
        row.createCell(7).setCellValue(opt.label)  // 分支选项标签
        row.createCell(8).setCellValue(item.text)
        row.createCell(9).setCellValue(item.severity.name)
        row.createCell(10).setCellValue(item.copyable ?: "")
        row.createCell(11).setCellValue(item.copyLabel ?: "")
    }

}
