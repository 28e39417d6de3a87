/*
 * Sets up navigation between the home screen and the scene detail screen. The view model is
 * obtained once here, above the NavHost, so both destinations receive the same instance.
 */
package com.evritia.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.evritia.app.state.PocketViewModel
import com.evritia.app.ui.screens.role.RoleTabScreen
import com.evritia.app.ui.screens.scene.SceneDetailScreen

/** 首页与场景页；两页共用一个 PocketViewModel。 */
@Composable
fun PocketNavHost() {
    val navController = rememberNavController()
    val vm: PocketViewModel = viewModel()
    NavHost(navController, startDestination = "home") {
        composable("home") {
            RoleTabScreen(vm) { scene -> navController.navigate(Routes.scene(scene.id)) }
        }
        // The route pattern comes from Routes.scene with an "{id}" placeholder. A missing argument
        // becomes an empty id rather than null.
        composable(Routes.scene("{id}")) { entry ->
            SceneDetailScreen(entry.arguments?.getString("id").orEmpty(), vm) { navController.popBackStack() }
        }
    }
}
