/*
 * Declares the app's dark palette as top-level colours. The theme maps some of them into the
 * Material colour scheme, and components such as the top bar read others, like strokeSoft,
 * directly.
 */
package com.evritia.app.ui.theme

import androidx.compose.ui.graphics.Color

// ── 调色板（深色） ──
val bg = Color(0xFF0E1116)
val surface = Color(0xFF161B22)
val surfaceHigh = Color(0xFF1E252E)
val accent = Color(0xFF58A6FF)
val accentMuted = Color(0xFF1F3A5F)
val stroke = Color(0xFF30363D)
val strokeSoft = Color(0xFF21262D)
val textPrimary = Color(0xFFE6EDF3)
val textMuted = Color(0xFF8B949E)
val check = Color(0xFF3FB950)
val checkBg = Color(0xFF0F2A1A)
val warn = Color(0xFFD29922)
val warnBg = Color(0xFF2B2111)
val warnStripe = Color(0xFFE3B341)
