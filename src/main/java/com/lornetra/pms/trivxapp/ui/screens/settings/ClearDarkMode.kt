/*
 * Hands off to the theme manager's clearDarkMode and returns whatever it returns.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import com.lornetra.pms.trivxapp.data.local.ThemePreferenceManager

suspend fun clearDarkMode(themeManager: ThemePreferenceManager) = themeManager.clearDarkMode()
