/*
 * Builds the scene top bar's overflow menu from two actions. Export loads every scene of the
 * package, writes an Excel file to the cache and opens a share chooser. Any exception in that
 * chain is logged along with its cause chain and reported in a long snackbar. Reset only sets the
 * confirmation flag the parent owns, so the actual reset is left to whatever reads that flag.
 */
package com.evritia.app.ui.screens.scene

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evritia.app.data.model.Package
import com.evritia.app.data.model.Scene
import com.evritia.app.state.PocketViewModel
import com.evritia.app.ui.components.OverflowAction
import com.evritia.app.ui.components.PocketOverflowMenu
import com.evritia.app.util.ExcelIo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scene 顶栏溢出菜单。
 *
 * 把"导出 Excel + 重置本场景"两条 action 包成 [OverflowAction] 列表，调
 * [PocketOverflowMenu] 渲染。
 *
 * 父级需要传入：
 *   - pkg              —— 当前 Scene 所属 Package（导出 Excel 需要；为 null 时导出禁用）
 *   - done             —— 决定"重置本场景"是否启用（无已完成 step 时禁用）
 *   - showResetConfirm —— 重置确认 dialog 的显示状态
 *   - vm               —— 拉数据写 Excel（scenesForPackage）
 *   - scope / snackbarHostState —— 导出失败时弹 Snackbar
 */
@Composable
fun ColumnScope.SceneOverflowMenu(
    pkg: Package?,
    done: Int,
    showResetConfirm: MutableState<Boolean>,
    scene: Scene,
    vm: PocketViewModel,
    context: Context,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // Remembered against the state object, so the reset action keeps the same lambda across
    // recompositions. Passing in a different MutableState yields a new lambda.
    val onResetClick: () -> Unit = remember(showResetConfirm) {
        { showResetConfirm.value = true }
    }
    PocketOverflowMenu(
        actions = listOf(
            OverflowAction(
                key = "export",
                label = "导出",
                icon = Icons.Filled.FileDownload,
                enabled = pkg != null,
                onClick = {
                    kotlin.runCatching {
                        // Export is already disabled without a package, and this check also keeps
                        // a click from doing anything while pkg is null.
                        if (pkg != null) {
                            val allScenes = vm.scenesForPackage(pkg.id)
                            val file = ExcelIo.writeToCache(context, pkg, allScenes)
                            // The share intent and the chooser both carry the package name in
                            // their title, so the chooser reads as exporting that package.
                            val intent = ExcelIo.shareIntent(
                                context, file, title = "导出 ${pkg.name}",
                            )
                            context.startActivity(
                                Intent.createChooser(intent, "导出 ${pkg.name}"),
                            )
                        }
                    }.onFailure { throwable ->
                        Log.e(
                            "EvriTia",
                            "导出 Excel 失败: ${scene.id}",
                            throwable,
                        )
                        // 逐层记录 cause 链，最多 7 层
                        var cause: Throwable? = throwable.cause
                        // depth numbers each logged cause starting at 1. The loop stops at the end
                        // of the chain or after cause[7], so a chain of ten causes logs only the
                        // first seven.
                        var depth = 1
                        while (cause != null && depth < 8) {
                            Log.e(
                                "EvriTia",
                                "  cause[$depth] ${cause::class.java.name}: ${cause.message}",
                                cause,
                            )
                            cause = cause.cause
                            depth++
                        }
                        // The snackbar text uses the message cut to 120 characters. When the
                        // message is null, it uses the exception's simple class name cut to 40
                        // characters.
                        val reason = throwable.message?.take(120)
                            ?: throwable::class.java.simpleName.take(40)
                        // showSnackbar suspends but onClick is not a coroutine, so the snackbar is
                        // launched in the caller's scope and the click handler returns at once.
                        scope.launch {
                            snackbarHostState.showSnackbar(
                                message = "导出失败：$reason（已记录 logcat）",
                                duration = SnackbarDuration.Long,
                            )
                        }
                    }
                },
            ),
            OverflowAction(
                key = "reset",
                label = "重置本场景",
                icon = Icons.Filled.Refresh,
                enabled = done > 0,
                onClick = onResetClick,
            ),
        ),
        contentDescription = "${scene.title}的操作",
    )
}
