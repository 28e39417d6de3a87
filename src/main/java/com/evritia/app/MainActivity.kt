/*
 * Hosts the app's Compose UI in one activity: onCreate wraps the navigation host in the app theme
 * and a full-screen surface coloured bg. The companion sets Log4j2 system properties once, when
 * the class loads.
 */
package com.evritia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.evritia.app.ui.nav.PocketNavHost
import com.evritia.app.ui.theme.EvriTiaTheme
import com.evritia.app.ui.theme.bg

class MainActivity : ComponentActivity() {

    companion object {
        /**
         * Runs once per process when the class is initialised, so the properties are in place
         * before the first onCreate and before any Log4j2 setup that happens later.
         */
        init {
            // Log4j2 settings, applied when the class is loaded
            System.setProperty(
                "log4j2.messageFactory",
                "org.apache.logging.log4j.message.ParameterizedMessageFactory"
            )
            System.setProperty("log4j2.statusLoggerLevel", "OFF")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            EvriTiaTheme {
                // The modifier background and the Surface colour both use bg.
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(bg),
                    color = bg
                ) {
                    PocketNavHost()
                }
            }
        }
    }
}
