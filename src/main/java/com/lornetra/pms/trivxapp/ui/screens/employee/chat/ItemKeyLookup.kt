package com.lornetra.pms.trivxapp.ui.screens.employee.chat

/** Resolves the lazy-list key of the item at a given index. */
internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if index is outside items; a null item still reaches key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
