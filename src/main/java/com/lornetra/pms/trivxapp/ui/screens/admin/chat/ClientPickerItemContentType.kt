/*
 * Adapts a per-item content-type function into an index lookup by passing items[index] to it.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.chat

import com.lornetra.pms.trivxapp.data.model.AdminClientItem

class ClientPickerItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<AdminClientItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
