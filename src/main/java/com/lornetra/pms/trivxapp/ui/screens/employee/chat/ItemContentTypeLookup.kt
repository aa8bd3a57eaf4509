package com.lornetra.pms.trivxapp.ui.screens.employee.chat

/** Resolves the lazy-list content type of the item at a given index. */
internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException if index is outside items; a null item still reaches
     * contentType.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
