/*
 * Passes true to the theme manager's setDarkMode and returns its result.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import com.lornetra.pms.trivxapp.data.local.ThemePreferenceManager

suspend fun enableDarkMode(themeManager: ThemePreferenceManager) = themeManager.setDarkMode(true)
