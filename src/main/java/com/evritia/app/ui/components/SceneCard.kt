/*
 * Renders one tappable row for a scene: an accent stripe, a title (the scene's own or a
 * caller-supplied styled one), an optional subtitle, a progress label and a chevron. The progress
 * counts come from the view model's totalsFor. The whole row forwards taps to onClick.
 */
package com.evritia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.evritia.app.data.model.Scene
import com.evritia.app.state.PocketViewModel
import com.evritia.app.ui.theme.accent
import com.evritia.app.ui.theme.stroke
import com.evritia.app.ui.theme.surface
import com.evritia.app.ui.theme.textMuted
import com.evritia.app.ui.theme.textPrimary

/**
 * titleOverride replaces only the visible heading, since the chevron's content description still
 * uses scene.title. Likewise progressText replaces only the label text, while its colour still
 * follows the computed totals.
 */
@Composable
fun SceneCard(
    scene: Scene,
    vm: PocketViewModel,
    onClick: () -> Unit,
    titleOverride: AnnotatedString? = null,
    progressText: String? = null,
    modifier: Modifier = Modifier,
) {
    // Subscribes to the checked items so the progress recomposes when they change.
    val checked by vm.checked.collectAsStateWithLifecycle()
    // The pair is destructured as completed count first, then total count.
    val (done, total) = vm.totalsFor(scene)
    // Requiring total > 0 keeps an empty scene from looking finished: 3/3 gets the accent colour,
    // while 0/0 and 2/3 stay muted.
    val isAllDone = total > 0 && done == total
    // A caller-supplied label wins; otherwise done 2 and total 5 give "2/5".
    val progress = progressText ?: "$done/$total"
    // Because clickable comes before padding, the padded area is inside the tap target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(surface)
            .border(1.dp, stroke)
            .clickable { onClick() }
            .padding(14.dp, 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AccentStripe(height = 36.dp)
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the text column the leftover width, so the progress label and chevron
        // keep their size and long titles are cut off with an ellipsis after two lines.
        Column(modifier = Modifier.weight(1f)) {
            if (titleOverride != null) {
                Text(
                    titleOverride,
                    color = textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.titleMedium,
                )
            } else {
                Text(
                    scene.title,
                    color = textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // The subtitle and its 2dp gap appear only when subtitle is non-null.
            scene.subtitle?.let {
                Spacer(Modifier.height(2.dp))
                Text(
                    it,
                    color = textMuted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // One line with ellipsis keeps a long custom label from growing the row.
        Text(
            progress,
            color = if (isAllDone) accent else textMuted,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.width(4.dp))
        // The content description puts a fixed prefix before the scene title for screen readers.
        Icon(
            Icons.Filled.ChevronRight,
            contentDescription = "进入 ${scene.title}",
            tint = textMuted,
        )
    }
}
