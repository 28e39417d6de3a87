/*
 * Shows one scene's checklist and reports progress as it changes. SceneDetailScreen looks the
 * scene up through the view model, collects its check, branch, timing and lock-hint flows, and
 * derives a done/total count that drives the top-bar subtitle and whether the completion banner
 * shows. Taps on items go through handleToggle, which builds the item key from the scene and
 * reports a locked result in the shared Snackbar host. Resetting the scene opens a confirm dialog,
 * and the scene is cleared only after the user confirms.
 */
package com.evritia.app.ui.screens.scene

import android.text.format.DateFormat
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.evritia.app.data.model.Scene
import com.evritia.app.state.PocketViewModel
import com.evritia.app.state.ToggleResult
import com.evritia.app.ui.components.AccentStripe
import com.evritia.app.ui.components.ConfirmDialog
import com.evritia.app.ui.components.PocketTopBar
import com.evritia.app.ui.theme.accent
import com.evritia.app.ui.theme.bg
import com.evritia.app.ui.theme.check
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 场景已全部完成时的横幅：完成时间 + 用时 + 「归档」入口。 */
@Composable
fun CompletionBanner(
    completedAt: Long?,
    elapsedMin: Long?,
    onArchive: () -> Unit
) {
    // The whole row is clickable, so a tap anywhere on the banner calls onArchive, not only a tap
    // on the label at the end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(check.copy(alpha = 0.10f))
            .border(1.dp, check)
            .clickable { onArchive() }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 绿色强调条
        AccentStripe(height = 28.dp, color = check)
        Spacer(Modifier.width(10.dp))
        Icon(Icons.Filled.CheckCircle, contentDescription = "已完成", tint = check)
        Spacer(Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text("本场景已全部完成", color = check, style = MaterialTheme.typography.titleSmall)
            // Uses the device's local time zone in 24-hour form; a null completedAt leaves out the
            // time part.
            val timeStr = completedAt?.let {
                DateFormat.format("HH:mm", it).toString()
            }
            // A zero, negative or null elapsedMin gives an empty string, so only a positive
            // duration is shown. For example, 12 gives " · 用时 12 分钟".
            val durStr = elapsedMin?.takeIf { it > 0 }?.let { " · 用时 $it 分钟" } ?: ""
            // With both values present, say 14:05 and 12, the subtitle reads "完成于 14:05 · 用时 12
            // 分钟".
            val subtitle = buildString {
                if (timeStr != null) append("完成于 $timeStr")
                append(durStr)
            }
            Text(subtitle, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.width(8.dp))
        Icon(Icons.Filled.Refresh, contentDescription = "归档并清空", tint = accent)
        Spacer(Modifier.width(4.dp))
        Text("归档", color = accent, style = MaterialTheme.typography.labelLarge)
    }
}

/** 点击一条 toggle 项：调 vm.toggle；返回锁定时走 Snackbar 提示。 */
fun handleToggle(
    scene: Scene,
    vm: PocketViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    subId: String?,
    itemId: String,
    itemText: String
) {
    // The key depends on the sub-section as well as the item, so the same itemId under two subIds
    // gives two separate keys.
    val key = scene.keyOf(subId, itemId)
    val r = vm.toggle(key, itemText)
    // Only a Locked result gives feedback here. Every other result relies on the screen
    // recomposing from the view model's state.
    if (r is ToggleResult.Locked) {
        // 锁定态用轻量 Snackbar 提示，并提供知道了选项；短暂显示后自动消失
        scope.launch {
            // showSnackbar suspends until the Snackbar is dismissed or times out, so it must run
            // in a coroutine. The message keeps at most the first 20 characters of the item text.
            snackbarHostState.showSnackbar(
                message = "操作已锁定：${itemText.take(20)}…",
                actionLabel = "知道了",
                duration = SnackbarDuration.Short
            )
        }
    }
}

/**
 * 单个场景的执行清单。
 * 读 vm 的勾选状态；点击调 vm.toggle，锁定项用 Snackbar 提示。
 */
@Composable
fun SceneDetailScreen(
    sceneId: String,
    vm: PocketViewModel,
    onBack: () -> Unit
) {
    // When the id is unknown, only a top bar with a back action is drawn. The early return skips
    // the effects, Scaffold and dialog below.
    val scene = vm.sceneById(sceneId) ?: run {
        PocketTopBar(title = "未找到场景", onBack = onBack)
        return
    }
    val pkg = vm.packageById(scene.packageId)
    // recomposition 触发：collectAsState 使 state 变化时本屏重组
    val checked = vm.checked.collectAsState()
    // 分支单选结果
    val branchSelections = vm.branchSelections.collectAsState()
    // Reading both values here is what recomposes the screen, so done / total follow every check
    // and every branch choice.
    val (done, total) = remember(scene, checked.value, branchSelections.value) { vm.totalsFor(scene) }
    // The total > 0 check keeps a scene with no items (0 / 0) from counting as done and showing
    // the banner.
    val allDone = total > 0 && done == total
    val completedAt = vm.sceneCompletedAt.collectAsState()
    val firstTouch = vm.sceneFirstTouch.collectAsState()
    val lockedHint by vm.lockedHint.collectAsState()

    // The flag is held with rememberSaveable, so an open reset dialog stays open across
    // configuration changes.
    val showResetConfirm = rememberSaveable(init = ShowResetConfirmState)
    val listState = rememberLazyListState()
    // A single host serves both the locked-toggle messages and the lock hints, and it shows their
    // Snackbars one at a time.
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    val context = LocalContext.current

    // 锁定提示：有新的提示时用 Snackbar 显示
    LaunchedEffect(lockedHint) {
        // The effect restarts only when lockedHint changes, so the same hint emitted twice in a
        // row is not shown again. The Snackbar runs in the screen's scope, so a new hint does not
        // cancel one already on screen.
        lockedHint?.let { hint ->
            scope.launch {
                showLockedHintSnackbar(snackbar, hint, vm)
            }
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(hostState = snackbar) },
        containerColor = bg
    ) { padding ->
        Column(Modifier.fillMaxSize().background(bg).padding(padding)) {
            // The subtitle shows raw counts such as "3 / 8". The overflow menu gets the reset flag
            // so it can open the confirm dialog.
            PocketTopBar(
                title = scene.title,
                onBack = onBack,
                actions = {
                    SceneOverflowMenu(pkg, done, showResetConfirm, scene, vm, context, scope, snackbar)
                },
                subtitle = "$done / $total"
            )

            // 场景完成时顶部提示：完成时间 + 用时 + 归档入口
            AnimatedVisibility(visible = allDone) {
                SceneCompletionBanner(scene, completedAt, firstTouch, vm)
            }
            // The item content is built from the same done/total and state holders as the header,
            // so the list and the subtitle update in the same recomposition.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = SceneDetailLazyContent(scene, done, total, checked, vm, scope, snackbar, branchSelections)
            )
        }
    }

    // 重置本场景 → 二次确认框
    if (showResetConfirm.value) {
        // Confirming resets the scene first and then closes the dialog. Dismissing only closes it
        // and leaves the scene unchanged.
        ConfirmDialog(
            title = "重置本场景",
            message = "将清空「${scene.title}」下所有已勾选项目和计时记录，此操作不可撤销。是否继续？",
            confirmLabel = "重置",
            onConfirm = {
                vm.resetScene(scene.id)
                showResetConfirm.value = false
            },
            onDismiss = { showResetConfirm.value = false }
        )
    }
}
