/*
 * Draws a collapsible checklist card for one sub-scene: a header row with the title, markers and a
 * checked/total count, and a body that lists the items with single-choice branch blocks placed
 * after chosen items. The caller owns all checklist state, meaning the set of checked keys, the
 * branch selections and the key and lock functions. The card reads that state and reports taps
 * back through callbacks. It keeps only its own expanded flag, so checks and branch choices change
 * on screen only once the caller passes new sets or maps.
 */
package com.evritia.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AltRoute
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evritia.app.data.model.BranchPoint
import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.SubScene
import com.evritia.app.ui.theme.accent
import com.evritia.app.ui.theme.stroke
import com.evritia.app.ui.theme.surface
import com.evritia.app.ui.theme.surfaceHigh
import com.evritia.app.ui.theme.textMuted
import com.evritia.app.ui.theme.textPrimary
import com.evritia.app.ui.theme.warn

/**
 * Draws one branch point as its prompt, a row of option pills and the checklist rows of the
 * selected option. Rows of options that are not selected are never built.
 */
@Composable
private fun BranchBlock(
    point: BranchPoint,
    selectedOptionId: String?,
    onSelect: (String) -> Unit,
    checkedKeys: Set<String>,
    branchItemKey: (pointId: String, optionId: String, itemId: String) -> String,
    onBranchItemToggle: (pointId: String, optionId: String, itemId: String) -> Unit,
    isBranchItemLocked: (pointId: String, optionId: String, item: ChecklistItem) -> Boolean,
) {
    // The first padding is an outer margin that the clip and background do not reach. The last
    // padding is the inner spacing inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(surfaceHigh)
            .border(1.dp, warn.copy(alpha = 0.45f), RoundedCornerShape(8.dp))
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.AltRoute, contentDescription = null, modifier = Modifier.size(16.dp), tint = warn)
            Spacer(Modifier.width(6.dp))
            Text(
                "分支选择", color = warn, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Text(point.prompt, color = textPrimary, style = MaterialTheme.typography.bodyMedium)
        // 选项按钮组（单选）
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each option gets weight(1f), so the pills split the row equally. With three options
            // each takes a third of the width, whatever the label length.
            point.options.forEach { opt ->
                val isSelected = opt.id == selectedOptionId
                // A tap only reports the option id, even if that option is already selected. The
                // highlight moves only when the caller passes a new selectedOptionId.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(20.dp))
                        .background(if (isSelected) warn.copy(alpha = 0.20f) else surface)
                        .border(
                            1.dp,
                            if (isSelected) warn else stroke,
                            RoundedCornerShape(20.dp),
                        )
                        .clickable { onSelect(opt.id) }
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        opt.label,
                        color = if (isSelected) warn else textPrimary,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        // 当前选中分支的子项
        if (selectedOptionId != null) {
            // If the selected id matches none of the options, nothing is drawn below the pills.
            // The hint text is not shown either, because the else branch covers only a null
            // selection.
            val selectedOpt = point.options.find { it.id == selectedOptionId }
            if (selectedOpt != null) {
                Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
                    selectedOpt.items.forEach { item ->
                        val k = branchItemKey(point.id, selectedOptionId, item.id)
                        ChecklistRow(
                            item = item,
                            checked = k in checkedKeys,
                            onToggle = { onBranchItemToggle(point.id, selectedOptionId, item.id) },
                            locked = isBranchItemLocked(point.id, selectedOptionId, item),
                        )
                    }
                }
            }
        } else {
            // The hint appears only while no option is chosen. Any clearing of checked items on a
            // switch happens in the caller, not here.
            Text(
                "请选择其中一个分支继续 · 切换分支会清空该分支已勾选项",
                color = textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The branch parameters have defaults, so a caller without branches can omit them. With the
 * defaults every branch point shows as unselected and taps on its options do nothing.
 */
@Composable
fun SubSceneCard(
    subScene: SubScene,
    checkedKeys: Set<String>,
    onToggleItem: (itemId: String) -> Unit,
    itemKey: (itemId: String) -> String,
    isItemLocked: (item: ChecklistItem) -> Boolean = { false },
    modifier: Modifier = Modifier,
    // 分支相关
    branchSelections: Map<String, String?> = emptyMap(),
    onSelectBranch: (pointId: String, optionId: String) -> Unit = { _, _ -> },
    branchItemKey: (pointId: String, optionId: String, itemId: String) -> String = { _, _, _ -> "" },
    onBranchItemToggle: (pointId: String, optionId: String, itemId: String) -> Unit = { _, _, _ -> },
    isBranchItemLocked: (pointId: String, optionId: String, item: ChecklistItem) -> Boolean = { _, _, _ -> false },
) {
    // The flag is keyed by subScene.id, so a different sub-scene shown in the same slot starts
    // collapsed. rememberSaveable keeps the flag across configuration changes.
    var expanded by rememberSaveable(subScene.id) { mutableStateOf(false) }

    // associateBy keeps only the last branch point for a given afterItemId. A point whose
    // afterItemId matches no item is never drawn, yet it still counts toward the totals below.
    val branchAfterMap: Map<String, BranchPoint> =
        subScene.branches.associateBy { it.afterItemId }

    // The total is the plain items plus the items of the selected option in each branch. An
    // unselected branch adds 0. For example, 4 items plus a branch with its 3-item option chosen
    // gives 7.
    val totalCount = subScene.items.size +
        subScene.branches.sumOf { bp ->
            val sel = branchSelections[bp.id]
            if (sel == null) 0 else bp.options.find { it.id == sel }?.items?.size ?: 0
        }
    // Only keys of the currently selected options are counted. Keys left in checkedKeys for other
    // options do not raise the number. With 2 plain items checked and 1 branch item checked, the
    // header reads 3/7.
    val checkedCount = subScene.items.count { itemKey(it.id) in checkedKeys } +
        subScene.branches.sumOf { bp ->
            val sel = branchSelections[bp.id] ?: return@sumOf 0
            bp.options.find { it.id == sel }
                ?.items?.count { branchItemKey(bp.id, sel, it.id) in checkedKeys } ?: 0
        }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(surfaceHigh)
            .border(1.dp, stroke),
    ) {
        // The whole header row is the tap target for expanding and collapsing.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AccentStripe()
            Spacer(Modifier.width(10.dp))
            Text(
                subScene.title,
                color = textPrimary,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            // The strict-order label shows only while the card is expanded.
            if (subScene.strictOrder && expanded) {
                Spacer(Modifier.width(6.dp))
                Text("顺序", color = accent.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall)
            }
            // The branch icon depends only on whether branches exist, not on whether any of them
            // is drawn.
            if (subScene.branches.isNotEmpty()) {
                Spacer(Modifier.width(6.dp))
                Icon(
                    Icons.Filled.AltRoute,
                    contentDescription = "包含分支",
                    modifier = Modifier.size(14.dp),
                    tint = warn,
                )
            }
            // The count turns to the accent colour only when every counted item is checked and the
            // total is above zero. A 0/0 count stays muted.
            Text(
                "$checkedCount/$totalCount",
                color = if (totalCount > 0 && checkedCount == totalCount) accent else textMuted,
                style = MaterialTheme.typography.labelMedium,
            )
            Spacer(Modifier.width(8.dp))
            Icon(
                if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = if (expanded) "收拢" else "展开",
                tint = textMuted,
            )
        }
        // The body is composed only while expanded, and it animates in and out.
        AnimatedVisibility(visible = expanded) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(surface),
            ) {
                // Items are drawn in list order, and each branch block sits directly under its
                // anchor item.
                subScene.items.forEach { item ->
                    val k = itemKey(item.id)
                    val isChecked = k in checkedKeys
                    ChecklistRow(
                        item = item,
                        checked = isChecked,
                        onToggle = { onToggleItem(item.id) },
                        locked = isItemLocked(item),
                    )
                    // 该 item 后面的分支点
                    val bp = branchAfterMap[item.id]
                    // Taps inside the block go straight to the caller's branch callbacks, tagged
                    // with this point's id.
                    if (bp != null) {
                        BranchBlock(
                            point = bp,
                            selectedOptionId = branchSelections[bp.id],
                            onSelect = { oid -> onSelectBranch(bp.id, oid) },
                            checkedKeys = checkedKeys,
                            branchItemKey = branchItemKey,
                            onBranchItemToggle = onBranchItemToggle,
                            isBranchItemLocked = isBranchItemLocked,
                        )
                    }
                }
            }
        }
    }
}
