/*
 * Chooses the dashboard route for a signed-in role and builds the navigation host: one sign-in
 * screen and three dashboards. Every move between these destinations goes through goTo, so each
 * screen change leaves a single entry on the back stack.
 */
package com.lornetra.pms.trivxapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.lornetra.pms.trivxapp.ui.screens.admin.dashboard.AdminDashboardScreen
import com.lornetra.pms.trivxapp.ui.screens.dashboard.DashboardScreen
import com.lornetra.pms.trivxapp.ui.screens.employee.dashboard.EmployeeDashboardScreen
import com.lornetra.pms.trivxapp.ui.screens.login.LoginScreen

/** The dashboard route for a signed-in role; any role other than employee or admin is a client. */
fun dashboardRouteFor(role: String?): String = when (role) {
    "employee" -> Routes.EMPLOYEE_DASHBOARD
    "admin" -> Routes.ADMIN_DASHBOARD
    else -> Routes.DASHBOARD
}

@Composable
fun LornetraNavGraph(navController: NavHostController, startDestination: String) {
    // Entering a dashboard from sign-in, or leaving one for sign-in, clears the whole back stack.
    fun goTo(route: String) = navController.navigate(route) {
        // popUpTo on the graph's own id with inclusive removes every entry, the start destination
        // included, so after navigate the new route is the only one left and back leaves the app.
        popUpTo(navController.graph.id) { inclusive = true }
    }

    NavHost(navController = navController, startDestination = startDestination) {
        composable(Routes.LOGIN) {
            LoginScreen(onLoggedIn = { role -> goTo(dashboardRouteFor(role)) })
        }
        composable(Routes.EMPLOYEE_DASHBOARD) {
            // Going back to the admin dashboard clears the stack too, so the employee view cannot
            // be reached again with the back button.
            EmployeeDashboardScreen(onLoggedOut = { goTo(Routes.LOGIN) }, onBackToAdminClick = { goTo(Routes.ADMIN_DASHBOARD) })
        }
        composable(Routes.ADMIN_DASHBOARD) {
            // The impersonated role goes through dashboardRouteFor, so "admin" reopens the admin
            // dashboard and an unknown role opens the client one.
            AdminDashboardScreen(onLoggedOut = { goTo(Routes.LOGIN) }, onImpersonated = { role -> goTo(dashboardRouteFor(role)) })
        }
        composable(Routes.DASHBOARD) {
            DashboardScreen(onLoggedOut = { goTo(Routes.LOGIN) }, onBackToAdminClick = { goTo(Routes.ADMIN_DASHBOARD) })
        }
    }
}
