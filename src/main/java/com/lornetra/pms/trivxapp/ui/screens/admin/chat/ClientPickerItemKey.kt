/*
 * Turns a per-item key function into an index lookup; an index outside items throws.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.chat

import com.lornetra.pms.trivxapp.data.model.AdminClientItem

class ClientPickerItemKey(
    private val key: (Any?) -> Any,
    private val items: List<AdminClientItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
