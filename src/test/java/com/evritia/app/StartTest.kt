/*
 * Opens MainActivity on a small xhdpi screen with native graphics and checks the empty home
 * screen. It then imports the samples and writes a PNG of the window after each stage. Native
 * graphics mode lets drawWindow produce real pixels for the screenshots.
 */
package com.evritia.app

import android.graphics.Bitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Opens the app (MainActivity) and saves what it shows to target/screenshots/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    @get:Rule(order = 0)
    val resetStatics = ResetStaticsRule(Class.forName("com.evritia.app.data.CustomScenesRepositoryKt"))

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensHomeAndImportsSamples() {
        rule.awaitStartupLoad()
        assertEquals(2, rule.onAllNodesWithTextCount("首页")) // top bar title + home tab
        rule.onNodeWithText("导入检查单").assertIsDisplayed()
        rule.onNodeWithText("导出空白模板").assertIsDisplayed()
        rule.onNodeWithText("暂无检查单包").assertIsDisplayed()
        screenshot("home")
        rule.onNodeWithText("导入示例检查单").performClick()
        // Both sample packages now have tabs.
        rule.onNode(hasText("签派放行") and isSelectable()).assertExists()
        rule.onNode(hasText("MM 航班调整") and isSelectable()).assertExists()
        screenshot("samples")
    }

    private fun screenshot(name: String) {
        val bmp = rule.drawWindow()
        // The path is relative to the test's working directory, and missing parent folders are
        // created.
        val out = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality argument 100 has no effect.
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot -> ${out.absolutePath}")
    }
}
