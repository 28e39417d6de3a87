/*
 * Renders a ReferenceTable as a bordered card with a title and caption header, a full-width rule,
 * and then the question–answer pairs in a grid of up to five cells per row. Cells are weighted
 * equally, so every row fills the card's width whatever its cell count. Rules of 1 dp are drawn
 * only between cells and between rows.
 */
package com.evritia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evritia.app.data.model.ReferenceTable
import com.evritia.app.ui.theme.stroke
import com.evritia.app.ui.theme.surface
import com.evritia.app.ui.theme.textMuted
import com.evritia.app.ui.theme.textPrimary

@Composable
fun ReferenceTableView(table: ReferenceTable, modifier: Modifier = Modifier) {
    Column(
        modifier
            .fillMaxWidth()
            .background(surface)
            .border(1.dp, stroke),
    ) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            Text(
                table.title,
                color = textPrimary,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                table.caption,
                color = textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // This rule spans the whole card width because it sits outside the padded header Column.
        Box(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(stroke),
        )
        // chunked(5) gives full rows of five plus a shorter last row, so 12 entries become rows of
        // 5, 5 and 2. An empty list gives no rows, leaving only the header and its rule.
        val rows = table.rows.chunked(5)
        rows.forEachIndexed { rowIndex, row ->
            // The row takes its tallest cell's height, so the dividers' fillMaxHeight matches it.
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                // Each entry is destructured into its first and second components. With
                // weight(1f), the cells share the width left after the fixed 1 dp dividers, so
                // each cell of a two-entry row takes about half.
                row.forEachIndexed { index, (question, answer) ->
                    Box(
                        Modifier
                            .weight(1f)
                            .background(surface)
                            .padding(horizontal = 4.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The Box's Center alignment vertically centres this column, so cells
                        // shorter than the row's tallest one sit in the middle.
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Top,
                        ) {
                            Text(
                                question,
                                color = textMuted,
                                style = MaterialTheme.typography.labelMedium,
                                textAlign = TextAlign.Center,
                            )
                            Text(
                                "→",
                                color = textMuted,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                answer,
                                color = textPrimary,
                                style = MaterialTheme.typography.titleSmall,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                    // No divider follows the last cell, so a row of n cells gets n − 1 dividers,
                    // for example 4 in a full row.
                    if (index != row.size - 1) {
                        Box(
                            Modifier
                                .width(1.dp)
                                .fillMaxHeight()
                                .background(stroke),
                        )
                    }
                }
            }

            // No rule follows the final row, because the card's outer border already closes the
            // bottom edge.
            if (rowIndex != rows.lastIndex) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(stroke),
                )
            }
        }
    }
}
