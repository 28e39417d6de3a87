package com.evritia.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.evritia.app.data.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

fun AndroidComposeTestRule<*, *>.onAllNodesWithTextCount(text: String, substring: Boolean = false): Int =
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().size

/**
 * PocketViewModel loads DataStore asynchronously when it is created. Waits for the read, then lets
 * the main looper deliver it, so that taps act on the stored packages.
 */
fun AndroidComposeTestRule<*, *>.awaitStartupLoad() {
    runBlocking { ApplicationProvider.getApplicationContext<android.app.Application>().dataStore.data.first() }
    Thread.sleep(100)
    waitForIdle()
}

/**
 * Like waitUntil, but runs the main looper between checks: work that comes back from another
 * thread to Dispatchers.Main (an import, a DataStore load) only lands when the looper runs.
 */
fun AndroidComposeTestRule<*, *>.awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        Thread.sleep(10)
        waitForIdle()
    }
}

/**
 * What the window shows once idle. captureToImage() times out under Robolectric, so the window's
 * view tree is drawn instead.
 */
fun AndroidComposeTestRule<*, *>.drawWindow(): Bitmap {
    waitForIdle()
    val view = activity.window.decorView
    val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    runOnUiThread { view.draw(Canvas(bmp)) }
    return bmp
}

/** Taps the package's tab. */
fun AndroidComposeTestRule<*, *>.openPackageTab(name: String) {
    onNode(hasText(name) and isSelectable()).performClick()
}

/** A one-sheet workbook: the header, then one row per list; a null row is left blank. */
fun xlsx(header: List<String>?, vararg rows: List<Any?>?): ByteArray = XSSFWorkbook().use { wb ->
    val sheet = wb.createSheet("s")
    (listOf<List<Any?>?>(header) + rows).forEachIndexed { r, cells ->
        val row = cells?.let { sheet.createRow(r) } ?: return@forEachIndexed
        cells.forEachIndexed { c, v ->
            when (v) {
                is String -> row.createCell(c).setCellValue(v)
                is Number -> row.createCell(c).setCellValue(v.toDouble())
            }
        }
    }
    ByteArrayOutputStream().also { wb.write(it) }.toByteArray()
}

/** Taps 导入检查单 and answers the OpenDocument picker with a file holding [bytes]. */
fun AndroidComposeTestRule<*, *>.pick(bytes: ByteArray) {
    awaitStartupLoad()
    val file = File(activity.cacheDir, "picked.xlsx").apply { writeBytes(bytes) }
    onNodeWithText("导入检查单").performClick()
    val request = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}
