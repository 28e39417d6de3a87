/*
 * Draws one checklist entry as a tappable row with a round status mark, the item text, a note for
 * optional items and, when the item has copyable text, a copy chip. Background, border and text
 * styling come from the item's severity and the checked flag, while locked only lowers the row's
 * opacity. The row keeps no state of its own: the caller owns checked and locked and learns of
 * every tap through onToggle.
 */
package com.evritia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.Severity
import com.evritia.app.ui.theme.check
import com.evritia.app.ui.theme.checkBg
import com.evritia.app.ui.theme.stroke
import com.evritia.app.ui.theme.strokeSoft
import com.evritia.app.ui.theme.textMuted
import com.evritia.app.ui.theme.textPrimary
import com.evritia.app.ui.theme.warnBg
import com.evritia.app.ui.theme.warnStripe
import com.evritia.app.util.copyToClipboard

/** 执行清单 —— 勾选行, 背景与边框按 severity 区分。 */
@Composable
fun ChecklistRow(
    item: ChecklistItem,
    checked: Boolean,
    onToggle: () -> Unit,
    locked: Boolean = false, // 上游未完成 → 灰化
    modifier: Modifier = Modifier
) {
    // Read here because a composition local can't be read inside the copy callback, which is not
    // composable.
    val ctx = LocalContext.current
    val warn = item.severity == Severity.Warn
    val optional = item.severity == Severity.Optional

    // The warn cases come first, so a checked warning keeps its warning tint at 55% alpha instead
    // of switching to checkBg.
    val rowBg = when {
        warn && !checked -> warnBg
        warn && checked -> warnBg.copy(alpha = 0.55f)
        checked -> checkBg
        else -> Color.Transparent
    }
    // A warning row keeps its stripe border whether or not it is checked.
    val rowBorder = when {
        warn -> warnStripe
        checked -> stroke
        else -> strokeSoft
    }
    val textColor = if (checked) textMuted else textPrimary
    val textDeco = if (checked) TextDecoration.LineThrough else TextDecoration.None

    // Alpha comes before background and border, so the whole row fades, frame included. Padding
    // comes after clickable, so the inset area still takes taps.
    Row(
        modifier
            .fillMaxWidth()
            .alpha(if (locked) 0.45f else 1f)
            .background(rowBg)
            .border(1.dp, rowBorder)
            .clickable { onToggle() }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top
    ) {
        CheckBox(checked, locked, optional)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left after the 20dp mark and the 12dp
        // gap.
        Column(Modifier.weight(1f)) {
            Text(
                item.text,
                color = textColor,
                textDecoration = textDeco,
                style = MaterialTheme.typography.bodyMedium
            )
            if (optional) {
                Spacer(Modifier.height(2.dp))
                Text("可选 · 不强制完成", color = textMuted, style = MaterialTheme.typography.labelSmall)
            }
            item.copyable?.let {
                Spacer(Modifier.height(6.dp))
                // A null copyLabel falls back to a default label. The copied value is always the
                // copyable text itself.
                CopyChip(item.copyLabel ?: "可复制", it, onCopy = { copyToClipboard(ctx, it) })
            }
        }
    }
}

@Composable
fun CheckBox(checked: Boolean, locked: Boolean, optional: Boolean) {
    // 全局同一个勾选框: 圆形。可选 / 未解锁都只画外框(或锁), 不填充。
    val size = 20.dp
    // Branch order matters: checked wins over locked, so a checked item shows the check mark even
    // while locked.
    when {
        checked -> Box(
            Modifier.size(size).clip(CircleShape).background(check),
            contentAlignment = Alignment.Center
        ) {
            // The check is tinted with checkBg so it stands out against the filled check circle.
            Icon(Icons.Filled.Check, "已完成", Modifier.size(14.dp), tint = checkBg)
        }
        // An unchecked, locked item gets a soft outline with a lock icon. Any other unchecked item
        // gets a plain stroke outline.
        locked -> Box(
            Modifier.size(size).clip(CircleShape).border(1.dp, strokeSoft, CircleShape),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Filled.Lock, "未解锁", Modifier.size(12.dp), tint = textMuted) }
        else -> Box(Modifier.size(size).clip(CircleShape).border(1.dp, stroke, CircleShape))
    }
}
