/*
 * Reads the first sheet of an xlsx workbook with Apache POI and turns its rows into
 * ImportedPackage values holding a Package, its Scenes, SubScenes, checklist items and branch
 * points. import maps header names to column indexes, then parseRow turns each data row into a
 * RawRow, filling empty titles and package fields from earlier rows and deriving missing ids,
 * which validateId checks. Rows are then grouped by (package name, scene id, sub-scene id) in
 * first-appearance order, and consecutive groups sharing a package name form one package.
 * buildSubSceneContent assembles each sub-scene's items and branches in one of two modes, chosen
 * by whether the 分支ID column exists, while the inherited values live in import's loop and are
 * passed into parseRow row by row in sheet order.
 */
package com.evritia.app.data.excel

import com.evritia.app.data.model.BranchOption
import com.evritia.app.data.model.BranchPoint
import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.Package
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.Severity
import com.evritia.app.data.model.SubScene
import com.evritia.app.util.PinyinUtil

import java.io.InputStream

import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * 解析 xlsx 模板。
 *
 * 解析思路:
 * 1. 按 (场景ID, 子场景ID) 分组子场景
 * 2. 识别分支区域:
 *    - 分支ID 模式:存在"分支ID"列时,按 分支ID 分组,分支挂在当前最后一个项目之后
 *    - 传统模式:步骤类型=branch 的行开启分支,收集后续行,按"分支选项标签"分组
 * 3. 项目ID 缺失时按项目文本前 10 字生成
 * 4. 分支ID 缺失时按分支提示生成
 * 5. 分支选项ID 缺失时按选项标签生成
 * 6. 包名可为空,默认为 "导入的检查单"
 * 7. 场景/子场景标题缺失时沿用上一行(合并单元格风格)
 */
object XlsxImporter {

    /**
     * Header names import requires; a missing one throws ImportError.MissingRequiredColumn without
     * saying which, and 项目文本 is the only one of them never inherited from the rows above.
     */
    val REQUIRED_COLUMNS = setOf("场景标题", "子场景标题", "项目文本")

    /**
     * 内部中间结构,多轮处理.
     */
    data class RawRow(
        val rowIdx: Int,
        val sceneKey: String,         // 包ID.场景ID 组合
        val packageId: String,
        val packageName: String,
        val packageDescription: String,
        val sceneId: String,
        val sceneTitle: String,
        val sceneSubtitle: String,
        val subSceneId: String,
        val subSceneTitle: String,
        val stepType: String,         // "branch" 或普通
        val branchId: String,         // 分支ID,用于分支ID 模式
        val branchPrompt: String,
        val branchOptionId: String,
        val branchOptionLabel: String,
        val itemId: String,
        val itemText: String,
        val severityStr: String,
        val copyable: String,
        val copyLabel: String,
    ) {
        /** 未知 / 空的严重程度统一落 Normal */
        fun toChecklistItem(): ChecklistItem = ChecklistItem(
            id = itemId,
            text = itemText,
            severity = runCatching { Severity.valueOf(severityStr.ifEmpty { "Normal" }) }
                .getOrDefault(Severity.Normal),
            copyable = copyable.takeIf { it.isNotEmpty() },
            copyLabel = copyLabel.takeIf { it.isNotEmpty() },
        )
    }

    // ────────────────────────────────────────────────────────
    // 字段级拼装:把一组 RawRow 组装成 SubScene 内容(项目 + 分支)
    // 分支挂在当前最后一个项目之后;有"分支ID"列时按 分支ID 分组选项,
    // 否则从 branch 行开始收集连续的分支选项行,按"分支选项标签"分组
    // ────────────────────────────────────────────────────────
    fun buildSubSceneContent(
        rows: List<RawRow>,
        hasStepType: Boolean,
        hasBranchId: Boolean,
        hasBranchOptionLabel: Boolean,
    ): Pair<List<ChecklistItem>, List<BranchPoint>> {
        // Both lists are filled in row order, and the last element of items at the moment a branch
        // is built becomes that branch's afterItemId.
        val items = mutableListOf<ChecklistItem>()
        val branches = mutableListOf<BranchPoint>()
        // A branch row needs the 步骤类型 column and a trimmed cell equal to exactly "branch"; the
        // comparison is case-sensitive.
        val isBranchRow = { r: RawRow -> hasStepType && r.stepType == "branch" }

        // In this mode branch rows and every row with a non-empty branchId are kept out of items,
        // and items is filled completely before any branch is built, so every branch point anchors
        // on the sub-scene's last plain item, whatever its row position.
        if (hasBranchId) {
            // 显式 分支ID 模式: 步骤类型列里的 branch 行是点位标题; 其余带 branchId 与分支选项ID 的行都是内容
            // 分支ID 是点位主键,天然把多个 branch 标题行依附到同一分支点位
            val byBranchId = LinkedHashMap<String, MutableList<RawRow>>()
            // A branch row joins a group with just a branchId; any other row needs both branchId
            // and branchOptionId, so a content row with a branchId but no option id belongs to no
            // group and, by the next loop, to no item either.
            rows.forEach { row ->
                val key = (if (isBranchRow(row)) row.branchId.takeIf { it.isNotEmpty() }
                          else row.branchId.takeIf { it.isNotEmpty() && row.branchOptionId.isNotEmpty() })
                            ?: return@forEach
                byBranchId.getOrPut(key) { mutableListOf() }.add(row)
            }
            rows.forEach { row ->
                if (isBranchRow(row) || row.branchId.isNotEmpty()) return@forEach
                // Plain rows need both an id and text here, while the legacy mode accepts either
                // one.
                if (row.itemId.isEmpty() || row.itemText.isEmpty()) return@forEach
                items.add(row.toChecklistItem())
            }
            // LinkedHashMap keeps branch points in the order their ids first appear. Example: rows
            // item a1, branch row b1, and option rows b1/yes and b1/no give one BranchPoint b1
            // after a1 with options yes and no.
            byBranchId.forEach { (branchId, bRows) ->
                val prompt = bRows.firstOrNull { isBranchRow(it) }?.branchPrompt
                    ?.takeIf { it.isNotEmpty() } ?: "请选择"
                // Branch title rows carry no options; only the remaining rows are grouped by
                // option id, in first-appearance order.
                val optBy = bRows.filter { !isBranchRow(it) && it.branchOptionId.isNotEmpty() }
                    .groupBy { it.branchOptionId }
                val anchor = items.lastOrNull()?.id ?: ""
                val options = optBy.map { (optId, oRows) ->
                    val optLabel = oRows.first().branchOptionLabel.ifEmpty { optId }
                    BranchOption(
                        id = optId,
                        label = optLabel,
                        items = oRows.map { it.toChecklistItem() }
                            .filter { it.id.isNotEmpty() && it.text.isNotEmpty() },
                    )
                }
                // A branch point with no options, or with no plain item before it to hang on, is
                // dropped without an error.
                if (options.isNotEmpty() && anchor.isNotEmpty()) {
                    branches.add(BranchPoint(id = branchId, afterItemId = anchor,
                        prompt = prompt, options = options))
                }
            }
        } else {
            // 无 分支ID 的旧模式: 分支提示行起头,后续带"分支选项标签"的行属于选项
            var pendingPrompt = ""
            // null means no branch is open; a non-null list collects the option rows of the branch
            // started by the latest branch row.
            var optionRows: MutableList<RawRow>? = null
            // Closes the open branch, if any, and turns its rows into a branch point; resetting
            // optionRows first makes a second call do nothing.
            fun flushBranch() {
                val opts = optionRows ?: return
                optionRows = null
                appendBranchPoint(opts, pendingPrompt, items, branches)
            }
            rows.forEach { row ->
                if (isBranchRow(row)) {
                    flushBranch()
                    optionRows = mutableListOf()
                    pendingPrompt = row.branchPrompt  // branch 行的项目文本不计入
                } else if (hasBranchOptionLabel && row.branchOptionLabel.isNotEmpty()) {
                    // With no open branch the ?. call does nothing, so an option-labelled row
                    // outside a branch is dropped and not added to items.
                    optionRows?.add(row)
                } else {
                    // Any plain row ends the open branch before its own item is appended, which
                    // makes the item above the branch row that branch's anchor.
                    flushBranch()
                    if (row.itemId.isNotEmpty() || row.itemText.isNotEmpty()) {
                        items.add(row.toChecklistItem())
                    }
                }
            }
            // Closes a branch that runs to the end of the rows.
            flushBranch()
        }
        return items to branches
    }

    /** 一组连续分支选项项 → 一个分支点位(fallback 模式,按"分支选项标签"分组) */
    private fun appendBranchPoint(
        optionRows: List<RawRow>,
        prompt: String,
        items: List<ChecklistItem>,
        branches: MutableList<BranchPoint>,
    ) {
        // Options are grouped by label text, not by the branchOptionId parseRow derived, and keep
        // first-appearance order.
        val byLabel = optionRows.groupBy { it.branchOptionLabel }
        // Flushes happen before the next plain item is appended, so this is the item just above
        // the branch row; with none, the branch is discarded below.
        val anchor = items.lastOrNull()?.id ?: ""
        val options = byLabel.map { (label, rows) ->
            val optId = PinyinUtil.toId(label.ifEmpty { "opt" }, 16).ifEmpty { "opt${branches.size}" }
            val optLabel = label.ifEmpty { optId }
            BranchOption(
                id = optId,
                label = optLabel,
                items = rows.map { it.toChecklistItem() }.filter { it.text.isNotEmpty() },
            )
        }
        if (options.isNotEmpty() && anchor.isNotEmpty()) {
            // The branch id is derived again from the prompt rather than taken from the RawRow,
            // with br plus the current branch count as fallback.
            val branchId = PinyinUtil.toId(prompt.ifEmpty { "br" }, 16).ifEmpty { "br${branches.size}" }
            val branchLabel = prompt.ifEmpty { "请选择" }
            branches.add(BranchPoint(
                id = branchId,
                afterItemId = anchor,
                prompt = branchLabel,
                options = options,
            ))
        }
    }

    /** 统一取单元格字符串值;NUMERIC 整数值转整(1.0 → "1"),公式单元格先取字符串,失败再取数值 */
    fun cellString(row: Row, colIdx: Int?): String? {
        // An absent column gives null, which cellText turns into an empty string.
        colIdx ?: return null
        // getCell returns null for a cell that was never written.
        val cell = row.getCell(colIdx) ?: return null
        return when (cell.cellType) {
            CellType.STRING -> cell.stringCellValue
            CellType.NUMERIC -> {
                val d = cell.numericCellValue
                // Whole numbers lose their fraction so ids and flags typed as numbers read like
                // text: 1.0 gives "1", while 2.5 stays "2.5".
                if (d == d.toLong().toDouble()) d.toLong().toString() else d.toString()
            }
            CellType.BOOLEAN -> cell.booleanCellValue.toString()
            // POI throws when asked for the string of a formula whose cached result is numeric;
            // the fallback then uses Double.toString, so a formula yielding 1 reads as "1.0",
            // unlike a plain numeric cell.
            CellType.FORMULA -> try { cell.stringCellValue } catch (_: Throwable) {
                               try { cell.numericCellValue.toString() } catch (_: Throwable) { null }
                           }
            else -> null
        }
    }

    /**
     * Every field read goes through here, so values are trimmed and absent or blank cells become
     * empty strings, which the importer treats as not set.
     */
    private fun cellText(row: Row, colIdx: Int?): String =
        cellString(row, colIdx)?.trim().orEmpty()

    /**
     * Returns one ImportedPackage per run of consecutive same-named package groups, or an empty
     * list when no row has item text and none is a branch row; invalid ids throw
     * ImportError.ParseFailure from parseRow.
     */
    fun import(input: InputStream): List<ImportedPackage> {
        // The workbook is built from the whole stream and closed in the finally block even when an
        // ImportError is thrown.
        val workbook = XSSFWorkbook(input)
        try {
            val sheet = workbook.getSheetAt(0) ?: throw ImportError.EmptyFile
            // Fewer than two physical rows means a header at most and no data.
            if (sheet.physicalNumberOfRows < 2) throw ImportError.EmptyFile

            // 解析表头
            val headerRow = sheet.getRow(0) ?: throw ImportError.NoHeader
            val columnMap = mutableMapOf<String, Int>()
            // When a header name repeats, the leftmost column wins; blank header cells are
            // ignored.
            headerRow.forEach { cell ->
                val name = cell.stringCellValue.trim()
                if (name.isNotEmpty() && !columnMap.containsKey(name)) {
                    columnMap[name] = cell.columnIndex
                }
            }
            REQUIRED_COLUMNS.forEach { if (!columnMap.containsKey(it)) throw ImportError.MissingRequiredColumn }

            // Each optional column is detected once here; an absent column makes parseRow treat
            // that field as empty in every row.
            val hasPackage = columnMap.containsKey("包名")
            val hasPackageDesc = columnMap.containsKey("包描述")
            val hasSceneSubtitle = columnMap.containsKey("场景副标题")
            val hasStepType = columnMap.containsKey("步骤类型")
            val hasBranchPrompt = columnMap.containsKey("分支提示")
            val hasBranchOptionLabel = columnMap.containsKey("分支选项标签")
            val hasSeverity = columnMap.containsKey("严重程度")
            val hasCopyable = columnMap.containsKey("可复制")
            val hasCopyLabel = columnMap.containsKey("复制标签")
            val hasPackageIdCol = columnMap.containsKey("包ID")
            val hasSceneIdCol = columnMap.containsKey("场景ID")
            val hasSubSceneIdCol = columnMap.containsKey("子场景ID")
            val hasItemIdCol = columnMap.containsKey("项目ID")
            val hasBranchIdCol = columnMap.containsKey("分支ID")
            val hasBranchOptionIdCol = columnMap.containsKey("分支选项ID")

            // 第一遍:解析行,处理合并单元格继承
            val rawRows = mutableListOf<RawRow>()
            // Values inherited from earlier rows, updated only after a row parses, so each row
            // sees what the rows before it left.
            var lastPack = ""; var lastPackDesc = ""
            var lastScene = ""; var lastSceneSub = ""; var lastSub = ""

            // Row 0 is the header. Rows that getRow returns as null (blank rows) are skipped.
            for (i in 1..sheet.lastRowNum) {
                val row = sheet.getRow(i) ?: continue

                val parsed = parseRow(
                    i, row, columnMap,
                    hasPackage, hasPackageDesc, hasSceneSubtitle,
                    hasStepType, hasBranchPrompt, hasBranchOptionLabel,
                    hasSeverity, hasCopyable, hasCopyLabel,
                    hasPackageIdCol, hasSceneIdCol, hasSubSceneIdCol, hasItemIdCol,
                    hasBranchIdCol, hasBranchOptionIdCol,
                    lastPack, lastPackDesc, lastScene, lastSceneSub, lastSub,
                ) ?: continue

                // 更新继承值
                if (parsed.packageName.isNotEmpty()) lastPack = parsed.packageName
                // Package name and description carry forward from any parsed row, branch and
                // option rows included.
                if (parsed.packageDescription.isNotEmpty()) lastPackDesc = parsed.packageDescription
                val isBranchNode = hasStepType && parsed.stepType == "branch"
                val isFallbackOptionRow = hasBranchOptionLabel && parsed.branchOptionLabel.isNotEmpty()
                // Branch and legacy option rows do not update the inherited titles, so a title
                // written only on such a row applies to that row alone and the next plain row
                // keeps the earlier titles.
                if (!isBranchNode && !isFallbackOptionRow) {
                    if (parsed.sceneTitle.isNotEmpty()) lastScene = parsed.sceneTitle
                    if (parsed.sceneSubtitle.isNotEmpty()) lastSceneSub = parsed.sceneSubtitle
                    if (parsed.subSceneTitle.isNotEmpty()) lastSub = parsed.subSceneTitle
                }

                if (parsed.itemText.isEmpty() && parsed.stepType != "branch") continue
                rawRows.add(parsed)
            }

            if (rawRows.isEmpty()) return emptyList()

            // 第二遍:按 (包名, 场景ID, 子场景ID) 分组,建立 Scene > SubScene 结构。
            data class GroupKey(val packageName: String, val sceneId: String, val subId: String)
            // Insertion order keeps first appearance; rows of one package's (scene, sub-scene) pair
            // merge even when they are not adjacent in the sheet.
            val byGroup = linkedMapOf<GroupKey, MutableList<RawRow>>()
            // Keys use the package name after inheritance, so rows without a 包名 cell join the
            // package of the rows above them.
            rawRows.forEach { row ->
                val key = GroupKey(row.packageName, row.sceneId, row.subSceneId)
                byGroup.getOrPut(key) { mutableListOf() }.add(row)
            }

            // 第三遍:从分组构建 ImportedPackage(可生成多个包)
            // 按包名分组:连续相同包名的分组合并到一个包中;不同包名开始新包
            //
            // 关键设计:按 groupKey 当前迭代顺序把连续同包的分组切成段——保留 Excel
            // 中场景第一次出现的顺序(场景A/B 的顺序就是 Excel 行出现的顺序),而不是按
            // sceneId 字典序重排。后续 scenes 建立时同样以 byGroup 迭代顺序遍历。
            val packageGroups = mutableListOf<MutableList<Map.Entry<GroupKey, MutableList<RawRow>>>>()
            var currentGroup = mutableListOf<Map.Entry<GroupKey, MutableList<RawRow>>>()
            var currentPkgName = ""

            // Example: groups in order (P, s1, a), (Q, s2, b), (P, s3, c) give three packages P,
            // Q, P, because only consecutive groups with the same name merge; an empty name counts
            // as 导入的检查单.
            byGroup.forEach { entry ->
                val pkgName = entry.value.first().packageName
                    .takeIf { it.isNotEmpty() } ?: "导入的检查单"

                if (currentGroup.isNotEmpty() && pkgName != currentPkgName) {
                    packageGroups.add(currentGroup)
                    currentGroup = mutableListOf()
                }

                currentGroup.add(entry)
                currentPkgName = pkgName
            }
            // Saves the last run, which the loop never closes.
            if (currentGroup.isNotEmpty()) {
                packageGroups.add(currentGroup)
            }

            // 为每个包组构建 ImportedPackage
            val derivedIds = mutableSetOf<String>()
            // derivedIds is shared by every package built here, so a second package named P gets
            // the base id with .2 and a third with .3.
            return packageGroups.map { pkgGroup ->
                val firstRow = pkgGroup.first().value.first()
                val pkgName = firstRow.packageName.takeIf { it.isNotEmpty() } ?: "导入的检查单"
                val pkgDesc = firstRow.packageDescription.takeIf { it.isNotEmpty() }

                // The package id is read from the first row of the package only; otherwise it is
                // derived from the package name, numbered from 2 when that id was already derived.
                val packageId = if (hasPackageIdCol && firstRow.packageId.isNotEmpty()) {
                    // 包ID is taken from the package's first row only; values on later rows are
                    // ignored.
                    firstRow.packageId
                } else {
                    val base = "pkg." + PinyinUtil.toId(pkgName, 20)
                    var id = base; var n = 1
                    // add returns false for an id already taken, so n steps to 2, 3 and on until a
                    // free suffix is found; ids read from the 包ID column are not recorded in this
                    // set.
                    while (!derivedIds.add(id)) id = "$base.${++n}"
                    id
                }

                val pack = Package(packageId, pkgName, pkgDesc, false)

                // Scenes keep the order in which their ids first appear within the package.
                val byScene = linkedMapOf<String, MutableList<Map.Entry<GroupKey, MutableList<RawRow>>>>()
                pkgGroup.forEach { entry ->
                    byScene.getOrPut(entry.key.sceneId) { mutableListOf() }.add(entry)
                }

                val scenes = byScene.map { (sceneId, subGroups) ->
                    val firstSceneRow = subGroups.first().value.first()
                    val subById = linkedMapOf<String, MutableList<Map.Entry<GroupKey, MutableList<RawRow>>>>()
                    subGroups.forEach { entry ->
                        subById.getOrPut(entry.key.subId) { mutableListOf() }.add(entry)
                    }

                    val flatItemsAccum = mutableListOf<ChecklistItem>()

                    // entries can hold several groups when rows with an empty package name and
                    // rows named 导入的检查单 land in one package under the same scene and sub-scene
                    // ids, so their rows are flattened together.
                    val subScenes = subById.mapNotNull { (subId, entries) ->
                        val allRows = entries.flatMap { it.value }

                        // @flat rows become no SubScene: their non-branch rows are added to the
                        // scene's flatItems, and mapNotNull drops the null.
                        if (subId == "@flat") {
                            allRows.forEach { row ->
                                if (row.stepType != "branch") flatItemsAccum.add(row.toChecklistItem())
                            }
                            null
                        } else {
                            val firstSubRow = allRows.first()
                            // The branch mode follows the sheet's columns, not the row: with a
                            // 分支ID column every sub-scene uses branch-id grouping.
                            val (items, branches) = buildSubSceneContent(allRows, hasStepType, hasBranchIdCol, hasBranchOptionLabel)
                            SubScene(
                                id = subId,
                                title = firstSubRow.subSceneTitle.takeIf { it.isNotEmpty() } ?: subId,
                                items = items,
                                branches = branches,
                            )
                        }
                    }

                    // Title and subtitle come from the scene's first row, already filled from
                    // inherited values by parseRow.
                    Scene(
                        id = sceneId,
                        packageId = packageId,
                        title = firstSceneRow.sceneTitle,
                        subtitle = firstSceneRow.sceneSubtitle.takeIf { it.isNotEmpty() },
                        subScenes = subScenes,
                        flatItems = flatItemsAccum,
                    )
                }

                ImportedPackage(
                    pack,
                    scenes,
                    pkgGroup.sumOf { it.value.size }
                )
            }
        } finally {
            workbook.close()
        }
    }

    // ────────────────────────────────────────────────────────
    // 解析一行为 RawRow,空标题/包信息沿用上一行
    // ────────────────────────────────────────────────────────
    fun parseRow(
        rowIdx: Int,
        row: Row,
        cols: Map<String, Int>,
        hasPackage: Boolean,
        hasPackageDesc: Boolean,
        hasSceneSubtitle: Boolean,
        hasStepType: Boolean,
        hasBranchPrompt: Boolean,
        hasBranchOptionLabel: Boolean,
        hasSeverity: Boolean,
        hasCopyable: Boolean,
        hasCopyLabel: Boolean,
        hasPackageIdCol: Boolean,
        hasSceneIdCol: Boolean,
        hasSubSceneIdCol: Boolean,
        hasItemIdCol: Boolean,
        hasBranchIdCol: Boolean,
        hasBranchOptionIdCol: Boolean,
        lastPack: String, lastPackDesc: String,
        lastScene: String, lastSceneSub: String, lastSub: String,
    ): RawRow? {
        // rowIdx is zero-based from the sheet, so errors report the row number users see: index 4
        // is reported as row 5.
        val humanRow = rowIdx + 1
        // Scene and sub-scene titles fall back to the inherited values; the item text never does.
        var scene = cellText(row, cols["场景标题"]); if (scene.isEmpty()) scene = lastScene
        var subScene = cellText(row, cols["子场景标题"]); if (subScene.isEmpty()) subScene = lastSub
        val itemText = cellText(row, cols["项目文本"])
        // Package name and description inherit too, but 包ID does not, so only a row carrying its
        // own value has one.
        var packageName = if (hasPackage) cellText(row, cols["包名"]) else ""; if (packageName.isEmpty()) packageName = lastPack
        var packageDesc = if (hasPackageDesc) cellText(row, cols["包描述"]) else ""; if (packageDesc.isEmpty()) packageDesc = lastPackDesc
        val packageId = if (hasPackageIdCol) cellText(row, cols["包ID"]) else ""
        var sceneSubtitle = if (hasSceneSubtitle) cellText(row, cols["场景副标题"]) else ""; if (sceneSubtitle.isEmpty()) sceneSubtitle = lastSceneSub
        val stepType = if (hasStepType) cellText(row, cols["步骤类型"]) else ""
        val branchPrompt = if (hasBranchPrompt) cellText(row, cols["分支提示"]) else ""
        val branchOptionLabel = if (hasBranchOptionLabel) cellText(row, cols["分支选项标签"]) else ""
        val severityStr = if (hasSeverity) cellText(row, cols["严重程度"]) else ""
        val copyable = if (hasCopyable) cellText(row, cols["可复制"]) else ""
        val copyLabel = if (hasCopyLabel) cellText(row, cols["复制标签"]) else ""

        // Id cells that hold a value are used as written and only validated; the steps below
        // derive ids only for empty cells.
        var sceneId = if (hasSceneIdCol) cellText(row, cols["场景ID"]) else ""
        var subSceneId = if (hasSubSceneIdCol) cellText(row, cols["子场景ID"]) else ""
        var itemId = if (hasItemIdCol) cellText(row, cols["项目ID"]) else ""
        var branchId = if (hasBranchIdCol) cellText(row, cols["分支ID"]) else ""
        var branchOptionId = if (hasBranchOptionIdCol) cellText(row, cols["分支选项ID"]) else ""

        // 完全空的行跳过(既无项目,也无分支步骤)
        if (itemText.isEmpty() && stepType != "branch") return null

        // 1. 场景ID 自动生成(拼音/ASCII 化 + 合法字符替换)
        if (sceneId.isEmpty()) {
            // With 场景ID empty, the id derives from the inherited title, so rows under one title
            // share a scene id; scn covers an empty result at either step.
            sceneId = PinyinUtil.sanitizeId(PinyinUtil.toId(scene, 20).ifEmpty { "scn" }).ifEmpty { "scn" }
        }

        // 2. 子场景ID 自动生成
        if (subSceneId.isEmpty()) {
            subSceneId = PinyinUtil.sanitizeId(PinyinUtil.toId(subScene, 20).ifEmpty { "sub" }).ifEmpty { "sub" }
        }

        // 3. 项目ID 自动生成(取前10字)
        if (itemId.isEmpty() && itemText.isNotEmpty()) {
            // Only the first ten characters feed the id, so two items whose text starts alike get
            // the same id when the 项目ID cell is empty.
            val shortText = itemText.take(10)
            itemId = PinyinUtil.sanitizeId(PinyinUtil.toId(shortText, 25)).ifEmpty { "it" }
        }

        // 4. 分支ID:自动生成
        if (branchId.isEmpty() && stepType == "branch") {
            // Only branch rows get a derived branch id; an empty prompt derives from the word
            // branch, with br as the last fallback.
            branchId = PinyinUtil.sanitizeId(PinyinUtil.toId(branchPrompt.ifEmpty { "branch" }, 20)).ifEmpty { "br" }
        }

        // 5. 分支选项ID 自动生成
        if (branchOptionId.isEmpty() && branchOptionLabel.isNotEmpty()) {
            // Option ids are derived only when a label exists; the 分支ID mode needs them to group
            // options.
            branchOptionId = PinyinUtil.sanitizeId(PinyinUtil.toId(branchOptionLabel, 20)).ifEmpty { "opt" }
        }

        // Derived ids pass the same checks as typed ones, so any id that fails them aborts the
        // whole import.
        validateId(sceneId, "场景ID", humanRow)
        validateId(subSceneId, "子场景ID", humanRow)
        if (itemId.isNotEmpty()) validateId(itemId, "项目ID", humanRow)
        if (branchId.isNotEmpty()) validateId(branchId, "分支ID", humanRow)
        if (branchOptionId.isNotEmpty()) validateId(branchOptionId, "分支选项ID", humanRow)

        // sceneKey 为 包ID(缺省 "pkg").场景ID
        val packageKey = if (packageId.isNotEmpty()) packageId else "pkg"
        // Example: with no 包ID cell and scene id s1, sceneKey is pkg.s1.
        val sceneKey = "$packageKey.$sceneId"

        return RawRow(
            rowIdx = rowIdx,
            sceneKey = sceneKey,
            packageId = packageId,
            packageName = packageName,
            packageDescription = packageDesc,
            sceneId = sceneId,
            sceneTitle = scene,
            sceneSubtitle = sceneSubtitle,
            subSceneId = subSceneId,
            subSceneTitle = subScene,
            stepType = stepType,
            branchId = branchId,
            branchPrompt = branchPrompt,
            branchOptionId = branchOptionId,
            branchOptionLabel = branchOptionLabel,
            itemId = itemId,
            itemText = itemText,
            severityStr = severityStr,
            copyable = copyable,
            copyLabel = copyLabel,
        )
    }

    // ────────────────────────────────────────────────────────
    // ID 格式校验:ASCII 字母/数字/下划线/点,≤64 字符,
    // 不以点开头或结尾,禁止 "@@" 子串以避免与系统内部标记冲突
    // ────────────────────────────────────────────────────────
    fun validateId(field: String, fieldName: String, row: Int) {
        // Empty ids pass; callers check the optional ids only when they are set.
        if (field.isEmpty()) return
        // Length is checked first, so an over-long id reports its length even if it also has bad
        // characters.
        if (field.length > 64) throw ImportError.ParseFailure(row, "$fieldName 长度超过 64 个字符(当前 ${field.length})")
        // Only ASCII letters, digits, underscore and dot pass: a.b_1 is accepted, while a-b or 场景
        // is rejected.
        if (!field.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it == '_' || it == '.' }) {
            throw ImportError.ParseFailure(row, "$fieldName 只能包含字母/数字/下划线/点,\"$field\" 含非法字符")
        }
        // Example: .a and a. are rejected, while a..b passes, as only the ends are checked.
        if (field.startsWith(".") || field.endsWith(".")) {
            throw ImportError.ParseFailure(row, "$fieldName 不能以点开头或结尾(当前:\"$field\")")
        }
        if (field.contains("@@")) {
            throw ImportError.ParseFailure(row, "$fieldName 不能包含 \"@@\"(与系统内部标记冲突:\"$field\")")
        }
    }
}
