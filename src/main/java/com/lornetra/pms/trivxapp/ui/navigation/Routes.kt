package com.lornetra.pms.trivxapp.ui.navigation

object Routes {
    const val LOGIN = "login"
    const val DASHBOARD = "dashboard"
    const val ADMIN_DASHBOARD = "admin_dashboard"
    const val EMPLOYEE_DASHBOARD = "employee_dashboard"
}
