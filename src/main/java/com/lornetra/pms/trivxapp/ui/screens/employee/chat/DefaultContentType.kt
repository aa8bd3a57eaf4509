package com.lornetra.pms.trivxapp.ui.screens.employee.chat

/** Default per-item lookup for lazy lists: no value for any item. */
internal object DefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, including a null item.
     */
    override fun invoke(item: Any?): Any? = null
}
