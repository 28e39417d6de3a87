/*
 * Replaces the system clipboard's primary clip with a plain-text clip labelled "EvriTia" that
 * holds the given text.
 */
package com.evritia.app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** 把文本放到系统剪贴板。 */
fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("EvriTia", text))
}
