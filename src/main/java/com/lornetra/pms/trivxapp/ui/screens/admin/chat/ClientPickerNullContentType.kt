/*
 * A content-type function that ignores its argument and always yields null.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.chat

val ClientPickerNullContentType: (Any?) -> Nothing? = { null }
