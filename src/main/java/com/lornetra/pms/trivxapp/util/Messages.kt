package com.lornetra.pms.trivxapp.util

/**
 * [current] with [incoming] merged in by id: a known id is replaced where it stands, a new one is
 * appended, so a message seen from both a send and a poll shows once.
 */
fun <T, K> mergeMessagesById(current: List<T>, incoming: List<T>, idOf: (T) -> K): List<T> {
    val byId = LinkedHashMap<K, T>()
    (current + incoming).forEach { byId[idOf(it)] = it }
    return byId.values.toList()
}
