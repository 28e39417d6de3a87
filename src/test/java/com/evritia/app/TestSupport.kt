package com.evritia.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.evritia.app.data.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

fun AndroidComposeTestRule<*, *>.onAllNodesWithTextCount(text: String, substring: Boolean = false): Int =
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().size

/**
 * PocketViewModel loads DataStore asynchronously when it is created; a tap before that load lands
 * would be overwritten by it. Waits for the read, then lets the main looper deliver it.
 */
fun AndroidComposeTestRule<*, *>.awaitStartupLoad() {
    runBlocking { ApplicationProvider.getApplicationContext<android.app.Application>().dataStore.data.first() }
    Thread.sleep(100)
    waitForIdle()
}
