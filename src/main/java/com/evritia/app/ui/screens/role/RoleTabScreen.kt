/*
 * Builds the role tab: a tab row with a home tab at position 0 and one tab per package after it, a
 * home page of import and export actions with links to packages, and, for a selected package, a
 * searchable list of its scenes with progress status. RoleTabScreen collects packages, scenes,
 * progress maps and the search query from PocketViewModel, and keeps the selected tab position,
 * dialog flags and the import error in saveable state. An import goes from the document picker
 * through importPackages on the IO dispatcher into vm.addPackage. An export writes a file to the
 * cache through ExcelIo and opens a share chooser.
 */
package com.evritia.app.ui.screens.role

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.evritia.app.data.CustomScenesRepository
import com.evritia.app.data.excel.ImportError
import com.evritia.app.data.excel.XlsxExporter
import com.evritia.app.data.excel.XlsxImporter
import com.evritia.app.data.model.Package
import com.evritia.app.data.model.Scene
import com.evritia.app.state.PocketViewModel
import com.evritia.app.ui.components.ConfirmDialog
import com.evritia.app.ui.components.OverflowAction
import com.evritia.app.ui.components.PocketOverflowMenu
import com.evritia.app.ui.components.PocketTopBar
import com.evritia.app.ui.components.SearchBar
import com.evritia.app.ui.theme.accent
import com.evritia.app.ui.theme.bg
import com.evritia.app.ui.theme.surface
import com.evritia.app.ui.theme.textMuted
import com.evritia.app.ui.theme.textPrimary
import com.evritia.app.util.ExcelIo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun RoleTabScreen(vm: PocketViewModel, onSceneClick: (Scene) -> Unit) {
    val packages by vm.packages.collectAsState()
    val scenesByPackage by vm.scenesByPackage.collectAsState()
    // Holds a tab position, not a package index: 0 is the home tab and package i sits at position
    // i + 1. rememberSaveable keeps the selection across configuration changes.
    var packageIndex by rememberSaveable { mutableIntStateOf(0) }
    // Every package-specific value below is null or empty when this is true, because currentIndex
    // becomes -1 and getOrNull(-1) returns null.
    val isHome = packageIndex == 0
    // Clamps a stale tab position to the last package. For example, position 5 with 3 packages
    // gives 4, which is coerced to 2, the last package. With no packages the bound is 0, so
    // getOrNull(0) yields null and the subtitle reads that there is no package.
    val currentIndex = (packageIndex - 1).coerceAtMost(packages.size.coerceAtLeast(1) - 1)
    val currentPkg = packages.getOrNull(currentIndex)
    val scenes = currentPkg?.let { scenesByPackage[it.id] } ?: emptyList()
    var showResetConfirm by rememberSaveable { mutableStateOf(false) }
    // Holds the id of the package awaiting delete confirmation; null means the dialog is hidden.
    // The id is captured when the menu item is tapped, so the dialog keeps its target even if the
    // selected tab changes.
    var showDeleteConfirm by rememberSaveable { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    val checked by vm.checked.collectAsState()
    val completedAt by vm.sceneCompletedAt.collectAsState()
    val firstTouch by vm.sceneFirstTouch.collectAsState()
    val query by vm.searchQuery.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Set only by a failed import and cleared by either button of the error dialog at the end of
    // the screen. Because it is saveable, the message survives rotation.
    var importError by rememberSaveable { mutableStateOf<String?>(null) }

    // Launched on the main dispatcher so the view-model writes, the tab change and the toasts
    // happen on the UI thread. Only the file read is moved to IO.
    fun doImport(uri: Uri) {
        scope.launch(Dispatchers.Main) {
            // Parsing runs on IO. Any exception, including ImportError, comes back as a Result, so
            // the toasts and state writes below run on the main thread.
            val result = kotlin.runCatching {
                withContext(Dispatchers.IO) { importPackages(context, uri) }
            }
            result.onSuccess { imported ->
                if (imported.isEmpty()) {
                    Toast.makeText(context, "未识别到任何检查单", Toast.LENGTH_SHORT).show()
                } else {
                    imported.forEach { ip ->
                        // id 为空或为默认值 "imported" 时生成新的 id
                        vm.addPackage(
                            if (ip.pkg.id.isNotBlank() && ip.pkg.id != "imported") ip.pkg
                            else ip.pkg.copy(id = CustomScenesRepository.generatePackageId()),
                            ip.scenes
                        )
                    }
                    // The collected list is not updated yet, so the view model's count selects the
                    // last imported package.
                    packageIndex = vm.packages.value.size
                    // Sums the imported rows across every package. For example, two packages with
                    // 12 and 8 rows report 20 steps.
                    val total = imported.sumOf { it.rowCount }
                    Toast.makeText(
                        context,
                        "成功导入 ${imported.size} 个包 ($total 步)",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }.onFailure { e ->
                Log.e("EvriTia", "导入 Excel 失败", e)
                // An ImportError message is shown as written, since it already describes the
                // problem. Any other exception is prefixed with a generic failure text, and the
                // class name is used when the message is null.
                val msg = if (e is ImportError) e.message ?: "导入失败" else "导入失败：${e.message ?: e.javaClass.simpleName}"
                importError = msg
            }
        }
    }

    // OpenDocument hands back null when the picker is cancelled, which the callback ignores, so a
    // cancel never starts an import.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) doImport(uri)
    }

    fun launchImport() {
        // The wildcard type lets the user pick any file. Whether the file is a usable spreadsheet
        // is decided only by XlsxImporter, which reports a wrong file through the failure path of
        // doImport.
        importLauncher.launch(
            arrayOf(
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-excel",
                "*/*"
            )
        )
    }

    fun sharePackage(pkg: Package, pkgScenes: List<Scene>) {
        // runCatching also covers startActivity, so a failure to open the chooser shows the same
        // toast as a failure to write the file.
        kotlin.runCatching {
            val file = ExcelIo.writeToCache(context, pkg, pkgScenes)
            context.startActivity(Intent.createChooser(ExcelIo.shareIntent(context, file), "导出 ${pkg.name}"))
        }.onFailure { e ->
            Log.e("EvriTia", "导出包失败", e)
            logCauseChain(e)
            Toast.makeText(context, "导出失败：${e.message ?: e.javaClass.simpleName}", Toast.LENGTH_LONG).show()
        }
    }

    fun shareTemplate() {
        kotlin.runCatching {
            val bytes = XlsxExporter.exportSimpleTemplate()
            // The millisecond timestamp gives each export its own file name, so an earlier
            // template in the cache is not overwritten.
            val file = ExcelIo.writeToCache(context, "EvriTia_空白模板_${System.currentTimeMillis()}.xlsx", bytes)
            context.startActivity(Intent.createChooser(ExcelIo.shareIntent(context, file), "导出空白模板"))
        }.onFailure { e ->
            Log.e("EvriTia", "导出模板失败", e)
            logCauseChain(e)
            Toast.makeText(context, "导出失败：${e.message ?: e.javaClass.simpleName}", Toast.LENGTH_LONG).show()
        }
    }

    // The filter runs only on a package tab; on the home tab the search query has no effect on
    // this screen.
    val filtered = if (!isHome && currentPkg != null) {
        scenes.filter { vm.matches(it, query) }
    } else {
        emptyList()
    }

    Column(modifier = Modifier.fillMaxSize().background(bg)) {
        PocketTopBar(
            title = if (isHome) "首页" else currentPkg?.name ?: "EvriTia",
            subtitle = when {
                isHome -> "导入模板或导出空白模板"
                currentPkg == null -> "当前没有包"
                else -> "${scenes.size} 个检查单"
            },
            actions = {
                if (!isHome && currentPkg != null) {
                    // Uses the first value of the totalsFor pair, which the list below reads as
                    // the checked count. The reset action stays disabled until at least one scene
                    // in this package has a checked item.
                    val hasChecked = scenes.any { vm.totalsFor(it).first > 0 }
                    PocketOverflowMenu(
                        actions = listOf(
                            OverflowAction(
                                "export",
                                "导出此包",
                                Icons.Filled.FileDownload,
                                onClick = { sharePackage(currentPkg, scenes) }
                            ),
                            OverflowAction(
                                "reset",
                                "重置勾选",
                                Icons.Filled.Refresh,
                                enabled = hasChecked,
                                onClick = { showResetConfirm = true }
                            ),
                            OverflowAction(
                                "delete",
                                "删除此包",
                                Icons.Filled.Delete,
                                onClick = { showDeleteConfirm = currentPkg.id }
                            )
                        ),
                        contentDescription = "${currentPkg.name}的操作"
                    )
                }
            }
        )

        // 包 TabRow（首页 + 每个包）
        PackageTabRow(
            packages = packages,
            selectedIndex = packageIndex,
            onSelect = { packageIndex = it }
        )

        // Exactly one body is shown: the home content, the package's scene list, or nothing when a
        // package tab is selected but no package exists.
        if (isHome) {
            HomeTabContent(
                packages = packages,
                scenesByPackage = scenesByPackage,
                onPackageClick = { packageIndex = it + 1 },
                onImport = { launchImport() },
                onImportSample = { vm.importSamples() },
                onExportTemplate = { shareTemplate() }
            )
        } else if (currentPkg != null) {
            // ── 包内检查单列表 ──
            SearchBar(
                query = query,
                onQueryChange = { vm.setQuery(it) },
            )

            // The counter switches from a loaded count to matched/total once a query is typed. For
            // example, 3 of 10 scenes matching gives 匹配 3/10.
            Text(
                text = if (query.isBlank()) "已加载 ${scenes.size} 个检查单" else "匹配 ${filtered.size}/${scenes.size}",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                color = textMuted,
                style = MaterialTheme.typography.bodySmall
            )
            // The empty message sits above the list rather than replacing it, so the list below
            // still renders its bottom spacer.
            if (filtered.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = if (query.isBlank()) "此包暂无检查单" else "没有匹配「$query」的场景或步骤",
                        color = textMuted,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp)
            ) {
                // Keys items by scene id, so row state stays with the same scene when filtering
                // reorders or removes rows.
                items(filtered, key = { it.id }) { scene ->
                    val (sChecked, sTotal) = vm.totalsFor(scene)
                    // A completion time wins over progress. A scene with a first touch but no
                    // completion shows checked/total, for example 4/9. A scene with neither shows
                    // that it has not started.
                    val status = when {
                        completedAt[scene.id] != null -> "已完成"
                        firstTouch[scene.id] != null -> "$sChecked/$sTotal"
                        else -> "未开始"
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSceneClick(scene) }
                            .padding(horizontal = 16.dp, vertical = 10.dp)
                    ) {
                        // Bolds and colours the parts of the title that match the query, using the
                        // same matching rules as the view model.
                        Text(
                            text = highlight(scene.title, query, vm),
                            color = textPrimary,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = status,
                            color = textMuted,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // Trailing space so the last row is not flush with the bottom edge.
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }

    // ── 重置确认对话框 ──
    if (showResetConfirm && currentPkg != null) {
        // Resets every scene of the package as stored in scenesByPackage at confirm time, not only
        // the rows the search filter is showing.
        ConfirmDialog(
            title = "重置勾选",
            message = "将清空「${currentPkg.name}」下所有已勾选项目、时间和撤销记录，此操作不可撤销。是否继续？",
            confirmLabel = "重置",
            onConfirm = {
                scenesByPackage[currentPkg.id]?.forEach { vm.resetScene(it.id) }
                showResetConfirm = false
            },
            onDismiss = { showResetConfirm = false }
        )
    }

    // ── 删除确认对话框 ──
    showDeleteConfirm?.let { targetId ->
        val target = packages.firstOrNull { it.id == targetId }
        // The package name is looked up from the current list, because only the id was stored when
        // the dialog was opened.
        ConfirmDialog(
            title = "删除包",
            message = "确定要删除「${target?.name}」吗？该包下所有检查单和勾选记录都会被清除。",
            confirmLabel = "删除",
            onConfirm = {
                vm.removePackage(targetId)
                showDeleteConfirm = null
                packageIndex = 0 // 回到首页
            },
            onDismiss = { showDeleteConfirm = null }
        )
    }

    // ── 导入错误提示 ──
    importError?.let { err ->
        ConfirmDialog(
            title = "导入失败",
            message = err,
            confirmLabel = "好的",
            dismissLabel = "关闭",
            onConfirm = { importError = null },
            onDismiss = { importError = null }
        )
    }
}

// ── 首页 Tab ──
/**
 * 「首页」Tab 内容：
 * - 导入 Excel / 导入示例检查单 / 导出空白模板 (HomeActionCard)
 * - 已有检查单包的列表
 */
@Composable
fun HomeTabContent(
    packages: List<Package>,
    scenesByPackage: Map<String, List<Scene>>,
    onPackageClick: (Int) -> Unit,
    onImport: () -> Unit,
    onImportSample: () -> Unit,
    onExportTemplate: () -> Unit
) {
    // Three fixed action cards come first, then a header, then either a placeholder or one row per
    // package.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 12.dp)
    ) {
        item {
            HomeActionCard(
                title = "导入检查单",
                desc = "从 .xlsx 表格批量导入完整检查单",
                icon = Icons.Filled.FileUpload,
                onClick = onImport,
                emphasis = true
            )
        }
        // This card is emphasised only when there are no packages yet, to point a new user at the
        // built-in samples.
        item {
            HomeActionCard(
                title = "导入示例检查单",
                desc = "载入内置示例检查单",
                icon = Icons.Filled.Add,
                onClick = onImportSample,
                emphasis = packages.isEmpty()
            )
        }
        item {
            HomeActionCard(
                title = "导出空白模板",
                desc = "生成可填写的 .xlsx 空白模板",
                icon = Icons.Filled.FileDownload,
                onClick = onExportTemplate
            )
        }
        item {
            Text(
                text = "已有检查单包",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = textMuted,
                style = MaterialTheme.typography.labelLarge
            )
        }
        if (packages.isEmpty()) {
            item {
                Text(
                    text = "暂无检查单包",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = textMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            // Items are built by index so the click reports the list position; the caller adds 1
            // to turn it into a tab position.
            items(packages.size) { index ->
                val pkg = packages[index]
                // A package with no scenes entry counts as 0 scenes instead of failing.
                val count = scenesByPackage[pkg.id]?.size ?: 0
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onPackageClick(index) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = pkg.name,
                        modifier = Modifier.weight(1f),
                        color = textPrimary,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Text(
                        text = "$count 个检查单",
                        color = textMuted,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
        item { Spacer(Modifier.height(24.dp)) }
    }
}

/**
 * Tab positions follow the same rule as RoleTabScreen: 0 is the home tab and package i is at i +
 * 1.
 */
@Composable
fun PackageTabRow(packages: List<Package>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    // The upper bound packages.size is the position of the last package tab, so a stale selection
    // never points past the tabs that exist.
    TabRow(
        selectedTabIndex = selectedIndex.coerceIn(0, packages.size.coerceAtLeast(0)),
        containerColor = bg,
        contentColor = MaterialTheme.colorScheme.onSurface,
        indicator = { tabPositions ->
            if (selectedIndex < tabPositions.size) {
                // The indicator is drawn by hand from the selected tab's left edge and width, and
                // only when the selection has a matching tab.
                val pos = tabPositions[selectedIndex]
                Box(
                    modifier = Modifier.fillMaxWidth().height(2.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The bar is moved by pos.left inside a full-width box anchored at the start,
                    // so it lines up under the selected tab.
                    Box(
                        modifier = Modifier
                            .width(pos.width)
                            .height(2.dp)
                            .offset(x = pos.left)
                            .background(accent)
                    )
                }
            }
        },
        divider = {
            HorizontalDivider(
                color = surface,
                thickness = 1.dp
            )
        }
    ) {
        // The home tab is always present, even when there are no packages, so the tab row always
        // has at least one tab.
        Tab(
            selected = selectedIndex == 0,
            onClick = { onSelect(0) },
            text = {
                Text(
                    text = "首页",
                    fontWeight = if (selectedIndex == 0) FontWeight.SemiBold else FontWeight.Normal
                )
            },
            selectedContentColor = accent,
            unselectedContentColor = textMuted
        )
        // Package tabs are shifted by one to leave position 0 for home; each label is held to one
        // line.
        packages.forEachIndexed { i, p ->
            Tab(
                selected = selectedIndex == i + 1,
                onClick = { onSelect(i + 1) },
                text = {
                    Text(
                        text = p.name,
                        maxLines = 1,
                        fontWeight = if (selectedIndex == i + 1) FontWeight.SemiBold else FontWeight.Normal
                    )
                },
                selectedContentColor = accent,
                unselectedContentColor = textMuted
            )
        }
    }
}

// 将 query 命中的片段以强调色加粗显示
fun highlight(text: String, query: String, vm: PocketViewModel): AnnotatedString {
    // A blank query or no matches returns the plain text, so no styling work is done.
    if (query.isBlank()) return AnnotatedString(text)
    // Expects inclusive IntRanges that are sorted and do not overlap, because the loop only moves
    // a single cursor forward.
    val ranges = vm.highlightedIndices(text, query)
    if (ranges.isEmpty()) return AnnotatedString(text)
    // For example, with text abcdef and ranges 1..2 and 4..4, the result is a plain, bc bold, d
    // plain, e bold and f plain.
    return buildAnnotatedString {
        var cursor = 0
        for (range in ranges) {
            if (range.first > cursor) {
                append(text.substring(cursor, range.first))
            }
            withStyle(SpanStyle(color = accent, fontWeight = FontWeight.Bold)) {
                // IntRange.last is inclusive, so the substring end is last + 1.
                append(text.substring(range.first, range.last + 1))
            }
            // The cursor moves to just past the match, so the next plain piece starts right after
            // the highlighted one.
            cursor = range.last + 1
        }
        // Appends the plain text after the last match, if any remains.
        if (cursor < text.length) {
            append(text.substring(cursor))
        }
    }
}

// 逐级记录异常的 cause（最多 7 层）
fun logCauseChain(e: Throwable) {
    var cause = e.cause
    // Numbering starts at 1 because the caller has already logged e itself. The loop stops after
    // cause[7], or earlier when the chain ends.
    var depth = 1
    while (cause != null && depth < 8) {
        // Each cause is also passed as the throwable, so its own stack trace appears in the log.
        Log.e("EvriTia", "  cause[$depth] ${cause.javaClass.name}: ${cause.message}", cause)
        cause = cause.cause
        depth++
    }
}

// ── 共用 Home Tab 按钮卡片 ──
@Composable
fun HomeActionCard(
    title: String,
    desc: String,
    icon: ImageVector,
    onClick: () -> Unit,
    enabled: Boolean = true,
    emphasis: Boolean = false
) {
    // The accent border appears only on a card that is both enabled and emphasised; every other
    // card uses the surface colour.
    val borderColor = if (enabled && emphasis) accent else surface

    // The outer padding comes before clip and clickable, so it acts as a margin outside the tap
    // area. The inner padding comes after, so the whole card body responds to taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(MaterialTheme.shapes.medium)
            .background(bg)
            .border(1.dp, borderColor)
            .clickable(enabled = enabled) { onClick() }
            .padding(horizontal = 16.dp, vertical = 16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(surface),
                contentAlignment = Alignment.Center
            ) {
                // The icon has no content description because the title text next to it already
                // names the action. It is tinted muted when the card is disabled.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = if (enabled) accent else textMuted,
                    modifier = Modifier.size(22.dp)
                )
            }
            Spacer(Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = if (enabled) textPrimary else textMuted,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(2.dp))
                // The description is held to two lines so cards keep a similar height.
                Text(
                    text = desc,
                    color = textMuted,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

// 打开用户选中的文件，交给 XlsxImporter 解析
fun importPackages(context: Context, uri: Uri) =
    context.contentResolver.openInputStream(uri)?.use { XlsxImporter.import(it) } ?: emptyList()
